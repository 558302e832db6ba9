/*
 * Updates the record that cedulaId names when isEditing is true, otherwise creates one; editing
 * with a null id throws NullPointerException.
 */
package art.abior.android.ui.entities

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CedulaFiscalDto
import retrofit2.Response

suspend fun saveCedulaFiscal(
    isEditing: Boolean,
    cedulaId: String?,
    body: Map<String, Any>,
): Response<CedulaFiscalDto> =
    if (isEditing) ApiClient.api.updateCedulaFiscal(cedulaId!!, body)
    else ApiClient.api.createCedulaFiscal(body)
