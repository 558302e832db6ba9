package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.ModuloDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Marca el módulo como obsoleto y, si la respuesta es correcta, lo quita de la lista local. */
internal class ModuloObsoleteJob(
    private val mod: ModuloDto,
    private val modulos: MutableState<List<ModuloDto>>
) {
    suspend fun run() {
        // Any failure in the request itself leaves the local list untouched and reports nothing.
        val resp = try {
            withContext(Dispatchers.IO) { ModuloObsoleteRequest(mod).invoke() }
        } catch (e: Exception) {
            return
        }
        try {
            if (resp.isSuccessful) {
                // Filtering by id removes every entry with this id, and an id not in the list
                // leaves it unchanged.
                modulos.value = modulos.value.filter { it.id != mod.id }
            }
        } catch (e: Exception) {
            // Los errores al actualizar la lista se ignoran.
        }
    }
}
