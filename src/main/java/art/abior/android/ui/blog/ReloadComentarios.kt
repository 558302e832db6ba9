package art.abior.android.ui.blog

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ComentarioBlogDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads the approved comments of an article, skipping the cache; a failed response keeps the
 * current list.
 */
internal suspend fun reloadComentarios(
    articuloId: String,
    comentarios: MutableState<List<ComentarioBlogDto>>,
) {
    val c = withContext(Dispatchers.IO) {
        ApiClient.api.getComentariosBlog(articulo = articuloId, estado = "aprobado", cacheControl = "no-cache")
    }
    if (c.isSuccessful) comentarios.value = c.body()?.results ?: emptyList()
}
