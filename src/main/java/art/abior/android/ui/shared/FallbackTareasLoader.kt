package art.abior.android.ui.shared

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.TareaDto

/** Tareas de un quehacer; lista vacía si la petición falla o no tiene éxito. */
internal suspend fun fetchTareasDirectly(q: QuehacerDto, cc: String): List<TareaDto> =
    runCatching {
        val response = ApiClient.api.getTareasByQuehacer(q.id, cacheControl = cc)
        // A non-successful response gives an empty list, as does a missing body or any exception
        // thrown inside runCatching.
        if (!response.isSuccessful) return@runCatching emptyList()
        response.body()?.results ?: emptyList()
    }.getOrElse { emptyList() }
