package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Función `suspend` que publica una versión con las notas actuales.
 *
 * Recibe el método `suspend` que hace la petición por referencia.
 * Envuelta en `withContext(IO)` para que la llamada de red no bloquee el
 * hilo principal.
 */
internal suspend fun requestPublish(
    publicar: suspend (String) -> Response<Map<String, Any?>>,
    notasInput: MutableState<String>,
  ): Response<Map<String, Any?>> =
    withContext(Dispatchers.IO) { publicar(notasInput.value) }
