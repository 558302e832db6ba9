/*
 * Wraps gafete API calls so they run on Dispatchers.IO, then reports role changes to the user. The
 * two loaders return the raw paginated response for an emprendimiento or an entidad.
 * changeGafeteRole chooses between transferOwnership and updateGafete, then shows a toast.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.PaginatedResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Returns the unchecked Response, so callers must test isSuccessful and the body themselves.
 */
private suspend fun loadGafetes(api: AbiorApi, emprendimientoId: String): Response<PaginatedResponse<GafeteDto>> =
    withContext(Dispatchers.IO) { api.getGafetes(emprendimientoId) }

private suspend fun loadGafetesByEntidad(api: AbiorApi, entidadId: String): Response<PaginatedResponse<GafeteDto>> =
    withContext(Dispatchers.IO) { api.getGafetesByEntidad(entidadId) }

/** Assigns [rolKey] to the gafete; the "owner" role is given by transferring ownership. */
private suspend fun changeGafeteRole(
    context: Context,
    gafete: GafeteDto,
    rolKey: String,
    onRoleChanged: () -> Unit
) {
    try {
        val api = ApiClient.api
        val response = if (rolKey == "owner") {
            withContext(Dispatchers.IO) { api.transferOwnership(gafete.id) }
        } else {
            withContext(Dispatchers.IO) { api.updateGafete(gafete.id, mapOf("rol" to rolKey)) }
        }
        if (!response.isSuccessful) {
            // After withContext, execution resumes on the caller's dispatcher, so this function
            // must be called from the main thread for the Toast calls.
            Toast.makeText(context, "Error: ${response.code()}", Toast.LENGTH_SHORT).show()
            return
        }
        // Reached only when the call does not throw and the response is successful.
        Toast.makeText(context, "Rol actualizado", Toast.LENGTH_SHORT).show()
        onRoleChanged()
    } catch (e: Exception) {
        // Thrown failures show the exception message and skip onRoleChanged.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
