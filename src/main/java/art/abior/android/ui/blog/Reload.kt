package art.abior.android.ui.blog

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SuscripcionBlogDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reloads the user's blog subscriptions into items; a failed response keeps the current list.
 */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    items: MutableState<List<SuscripcionBlogDto>>,
) {
    loading.value = true
    try {
        val res = withContext(Dispatchers.IO) { ApiClient.api.getMisSuscripcionesBlog() }
        if (res.isSuccessful) items.value = res.body()?.results ?: emptyList()
    } finally {
        loading.value = false
    }
}
