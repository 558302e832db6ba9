/*
 * Turns calls to the shared network API into Kotlin Result values for notes and emprendimientos.
 * Each suspend method sends one request and maps a successful response to success and any other
 * status to a failure with a fixed message. Exceptions thrown inside the try block are returned as
 * failures, not rethrown. No state is kept between calls.
 */
package art.abior.android.data.repository

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateNotaRequest
import art.abior.android.data.model.EmprendimientoDto
import art.abior.android.data.model.NotaDto

class NotaRepository {

    /**
     * A getter, so ApiClient.api is read on every call rather than captured when the repository is
     * built.
     */
    private val api get() = ApiClient.api

    suspend fun getEmprendimientos(): Result<List<EmprendimientoDto>> {
        return try {
            val response = api.getEmprendimientos()
            if (response.isSuccessful) {
                Result.success(response.body() ?: emptyList())
            } else {
                // The status code and error body are dropped, so callers only see this fixed
                // message.
                Result.failure(Exception("Error al obtener emprendimientos"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getNotas(page: Int = 1): Result<List<NotaDto>> {
        return try {
            val response = api.getNotas(page)
            if (response.isSuccessful) {
                val paginatedResponse = response.body()
                // Only this page's results are returned, and a missing body reads as an empty
                // page.
                Result.success(paginatedResponse?.results ?: emptyList())
            } else {
                Result.failure(Exception("Error al obtener notas"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createNota(alias: String, contenido: String, emprendimientoId: String?): Result<NotaDto> {
        return try {
            val response = api.createNota(CreateNotaRequest(alias, contenido, emprendimientoId))
            if (response.isSuccessful) {
                // A successful response with no body throws here, inside the try, so it comes back
                // as a failure holding a NullPointerException.
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Error al crear nota"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateNota(id: String, alias: String, contenido: String, emprendimientoId: String?): Result<NotaDto> {
        return try {
            val response = api.updateNota(id, CreateNotaRequest(alias, contenido, emprendimientoId))
            if (response.isSuccessful) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Error al actualizar nota"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteNota(id: String): Result<Unit> {
        return try {
            val response = api.deleteNota(id)
            if (response.isSuccessful) {
                // Any success status counts, whatever the body holds.
                Result.success(Unit)
            } else {
                Result.failure(Exception("Error al eliminar nota"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
