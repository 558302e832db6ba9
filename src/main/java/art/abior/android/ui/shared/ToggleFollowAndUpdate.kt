package art.abior.android.ui.shared

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun toggleFollowAndUpdate(
    context: Context,
    objetoId: String,
    tipoObjeto: String,
    isFollowing: MutableState<Boolean>
) {
    // A null result from toggleFollow leaves isFollowing unchanged, while any non-null Boolean
    // replaces it and triggers recomposition.
    toggleFollow(context, objetoId, tipoObjeto)
        ?.let { isFollowing.value = it }
}
