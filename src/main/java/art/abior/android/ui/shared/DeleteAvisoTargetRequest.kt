/*
 * Deletes the target on the server using only its id field.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.AvisoTargetDto

suspend fun deleteAvisoTargetRequest(target: AvisoTargetDto) =
    ApiClient.api.deleteAvisoTarget(target.id)
