/*
 * Sends note, drawing, quehacer, tarea, plan and participacion create and update requests to the
 * backend API, and wraps each outcome in a Kotlin Result. Most create methods first call
 * getDefaultEmprendimientoId, which caches the first emprendimiento id the server returns, and
 * attach that id to the request body. Network errors and non-success status codes are thrown
 * inside each method's try block and returned as Result.failure. In most methods a missing success
 * body ends up as a failure too.
 */
package art.abior.android.data.repository

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateNotaRequest
import art.abior.android.data.model.CreateQuehacerRequest
import art.abior.android.data.model.CreateTareaRequest
import art.abior.android.data.model.NotaDto
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Creation repository.
 * Creates Quehacer + Plan, Tarea, Nota, and Participacion.
 */
class CreationRepository {

    /**
     * The getter reads ApiClient.api on every access instead of storing it, so each call uses
     * whatever instance ApiClient holds at that moment.
     */
    private val api: AbiorApi get() = ApiClient.api

    /**
     * Cached per repository instance. It stays null after a failed lookup or an empty list, so the
     * next call asks the server again.
     */
    private var cachedEmprendimientoId: String? = null

    suspend fun getDefaultEmprendimientoId(): String? {
        // Once an id is cached, later calls return it without any network request.
        cachedEmprendimientoId?.let { return it }
        // Any exception yields null. Callers then send emprendimiento = null instead of failing.
        return try {
            val response = api.getEmprendimientos()
            if (response.isSuccessful) {
                // Only the first emprendimiento is used. An empty list gives null, which leaves
                // the cache unset.
                val id = response.body()?.firstOrNull()?.id
                cachedEmprendimientoId = id
                id
            } else null
        } catch (_: Exception) { null }
    }

    // ── Nota ────────

    suspend fun createNota(
        alias: String,
        contenido: String
    ): Result<NotaDto> {
        // This is resolved outside the try block, which is fine because the lookup catches its own
        // exceptions and can only return an id or null.
        val empId = getDefaultEmprendimientoId()
        return try {
            val response = api.createNota(
                CreateNotaRequest(alias = alias, contenido = contenido, emprendimiento = empId)
            )
            if (response.isSuccessful) {
                // A successful response with no body makes the !! throw a NullPointerException,
                // which the catch below turns into a failure.
                Result.success(response.body()!!)
            } else {
                throw Exception("Error al crear nota (${response.code()})")
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateNota(id: String, alias: String, contenido: String): Result<NotaDto> = try {
        // The update passes no emprendimiento argument and does not resolve the default id.
        val response = api.updateNota(id, CreateNotaRequest(alias = alias, contenido = contenido))
        if (response.isSuccessful) Result.success(response.body()!!)
        else throw Exception("Error al actualizar nota (${response.code()})")
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Subir una nota con dibujo: PNG + JSON de stroke-data en un solo multipart.
     */
    suspend fun attachDibujo(
        notaId: String,
        pngBytes: ByteArray,
        metadataJson: String
    ): Result<NotaDto> = try {
        val pngBody = pngBytes.toRequestBody("image/png".toMediaTypeOrNull())
        // The PNG goes under form field "dibujo_png" with file name "dibujo.png". The stroke
        // metadata travels as a separate JSON-typed body in the same request.
        val pngPart = MultipartBody.Part.createFormData("dibujo_png", "dibujo.png", pngBody)

        val metaBody = metadataJson.toRequestBody("application/json".toMediaTypeOrNull())

        val response = api.attachNotaDibujo(notaId, pngPart, metaBody)
        if (response.isSuccessful) {
            Result.success(response.body()!!)
        } else {
            throw Exception("Error al subir dibujo (${response.code()})")
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ── Quehacer + Plan + Tareas ──

    suspend fun createQuehacer(
        alias: String,
        descripcion: String,
        tareas: List<String>,
        plan: String? = null
    ): Result<QuehacerDto> {
        val empId = getDefaultEmprendimientoId()
        return try {
            // Create quehacer with the plan inline
            val quehacerResponse = api.createQuehacer(
                CreateQuehacerRequest(alias = alias, desc = descripcion, emprendimiento = empId, plan = plan)
            )
            if (!quehacerResponse.isSuccessful) {
                throw Exception("Error al crear quehacer (${quehacerResponse.code()})")
            }
            val quehacer = quehacerResponse.body()!!

            // Create tareas sequentially, skipping blank ones
            for (tareaAlias in tareas) {
                // Blank aliases are skipped. For example, ["A", " ", "B"] sends two tarea
                // requests, one at a time.
                if (tareaAlias.isBlank()) continue
                val tareaResponse = api.createTarea(
                    CreateTareaRequest(
                        alias = tareaAlias,
                        quehacer = quehacer.id,
                        emprendimiento = empId
                    )
                )
                // A failing tarea stops the loop and returns a failure, even though the quehacer
                // and any earlier tareas already exist on the server.
                if (!tareaResponse.isSuccessful) {
                    throw Exception("Error al crear tarea (${tareaResponse.code()})")
                }
            }

            // The quehacer is returned as received from its own create call, so it does not
            // reflect the tareas created afterwards.
            Result.success(quehacer)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateQuehacer(id: String, alias: String, desc: String, plan: String): Result<QuehacerDto> = try {
        // All three fields are sent on every update, as a plain string map.
        val body = mapOf("alias" to alias, "desc" to desc, "plan" to plan)
        val resp = api.updateQuehacer(id, body)
        if (resp.isSuccessful) Result.success(resp.body()!!)
        else {
            // At most 200 characters of the error body go into the message, or an empty string if
            // there is no error body.
            val errBody = resp.errorBody()?.string()?.take(200) ?: ""
            throw Exception("HTTP ${resp.code()}: $errBody")
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun createPlan(alias: String, descBreve: String, desc: String): Result<Map<String, Any?>> {
        val empId = getDefaultEmprendimientoId()
        return try {
            val response = api.createPlan(
                mapOf("alias" to alias, "desc_breve" to descBreve, "desc" to desc, "emprendimiento" to empId)
            )
            // Unlike the other creators, a null body becomes an empty map rather than a failure.
            if (response.isSuccessful) Result.success(response.body() ?: emptyMap())
            else throw Exception("Error al crear plan (${response.code()})")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── Tarea independiente ──

    suspend fun createTareaIndependiente(
        alias: String,
        desc: String,
        prompt: String,
        quehacerId: String
    ): Result<TareaDto> {
        val empId = getDefaultEmprendimientoId()
        return try {
            val response = api.createTarea(
                CreateTareaRequest(
                    alias = alias,
                    quehacer = quehacerId,
                    desc = desc,
                    prompt = prompt,
                    emprendimiento = empId
                )
            )
            if (response.isSuccessful) {
                Result.success(response.body()!!)
            } else {
                throw Exception("Error al crear tarea (${response.code()})")
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── Participacion ──

    suspend fun createParticipacion(
        alias: String,
        descBreve: String,
        tiempo: String,
        dinero: String,
        tokens: String,
        tareaId: String? = null
    ): Result<String> {
        val empId = getDefaultEmprendimientoId()
        return try {
            // The numeric fields are parsed as Double, and anything unparsable becomes 0.0. For
            // example, "2" gives 2.0, while "1,5" or "" gives 0.0.
            val body = mutableMapOf<String, Any?>(
                "alias" to alias,
                "desc_breve" to descBreve,
                "tiempo" to (tiempo.toDoubleOrNull() ?: 0.0),
                "dinero" to (dinero.toDoubleOrNull() ?: 0.0),
                "tokens" to (tokens.toDoubleOrNull() ?: 0.0),
                "emprendimiento" to empId
            )
            // A given tareaId links the participacion through the content type "desar.tarea" and
            // object_id. Otherwise neither key is sent.
            if (tareaId != null) {
                body["content_type_model"] = "desar.tarea"
                body["object_id"] = tareaId
            }
            val response = api.createParticipacion(body)
            if (response.isSuccessful) {
                // The server's alias is returned, or the input alias if the body or that key is
                // missing.
                Result.success(response.body()?.get("alias")?.toString() ?: alias)
            } else {
                throw Exception("Error al crear participacion (${response.code()})")
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
