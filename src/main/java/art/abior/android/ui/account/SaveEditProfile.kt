/*
 * Sends the six edited profile fields as one map to updateProfileRequest on the IO dispatcher,
 * shows a toast for success, a rejected response or an exception, and navigates back only on
 * success. The isSaving flag is cleared at the end.
 */
package art.abior.android.ui.account

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Persists the editable profile fields to the server, reports the result
 * with a toast and clears the saving flag afterwards.
 */
suspend fun saveEditProfile(
    context: Context,
    onBack: () -> Unit,
    nombre: MutableState<String>,
    apellidos: MutableState<String>,
    email: MutableState<String>,
    bio: MutableState<String>,
    locacion: MutableState<String>,
    descripcion: MutableState<String>,
    isSaving: MutableState<Boolean>,
) {
    try {
        val body = mapOf<String, Any>(
            "nombre" to nombre.value,
            "apellidos" to apellidos.value,
            "email" to email.value,
            "bio" to bio.value,
            "locacion" to locacion.value,
            "descripcion" to descripcion.value
        )
        // Only the request leaves the caller's dispatcher; the toasts and onBack that follow run
        // back on it.
        val resp = withContext(Dispatchers.IO) { updateProfileRequest(body) }
        if (resp.isSuccessful) {
            Toast.makeText(context, "Perfil actualizado", Toast.LENGTH_SHORT).show()
            onBack()
        } else {
            Toast.makeText(context, "Error al guardar", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // Outside the try, so it runs after success, a non-2xx response or any caught Exception.
    isSaving.value = false
}
