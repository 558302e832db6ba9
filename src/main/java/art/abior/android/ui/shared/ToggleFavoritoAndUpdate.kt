package art.abior.android.ui.shared

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun toggleFavoritoAndUpdate(
    context: Context,
    objetoId: String,
    tipoObjeto: String,
    isFavorito: MutableState<Boolean>
) {
    // A null result from toggleFavorito leaves isFavorito unchanged, while any non-null Boolean
    // replaces it, so Compose recomposes.
    toggleFavorito(context, objetoId, tipoObjeto)
        ?.let { isFavorito.value = it }
}
