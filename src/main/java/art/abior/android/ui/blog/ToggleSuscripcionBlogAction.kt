/*
 * Launches a coroutine in the given scope that sends this subscription's blog to the API with push
 * and email both set to false, then calls reload with the shared loading and items state. Reload
 * runs only after the API call finishes without throwing.
 */
package art.abior.android.ui.blog

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SuscripcionBlogDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Desactiva los avisos push y por correo de una suscripción y
 * vuelve a cargar el listado.
 */
class ToggleSuscripcionBlogAction(
    private val scope: CoroutineScope,
    private val sus: SuscripcionBlogDto,
    private val loading: MutableState<Boolean>,
    private val items: MutableState<List<SuscripcionBlogDto>>,
) : Function0<Unit> {

    /**
     * Returns at once; the coroutine does the work, so it lives only as long as scope.
     */
    override fun invoke() {
        scope.launch {
            try {
                // Runs the API request on the IO dispatcher so the caller's thread is not blocked.
                withContext(Dispatchers.IO) {
                    ApiClient.api.toggleSuscripcionBlog(
                        mapOf(
                            "blog" to sus.blog,
                            "push_enabled" to false,
                            "email_enabled" to false,
                        )
                    )
                }
            } catch (e: Exception) { return@launch }

            // Los errores al recargar se ignoran.
            try { reload(loading, items) } catch (e: Exception) { }
        }
    }
}
