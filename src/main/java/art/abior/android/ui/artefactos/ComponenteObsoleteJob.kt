package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.ComponenteDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Marca el componente como obsoleto y, si la respuesta es correcta, lo quita de la lista local. */
internal class ComponenteObsoleteJob(
    private val comp: ComponenteDto,
    private val componentes: MutableState<List<ComponenteDto>>
) {
    suspend fun run() {
        // Any failure in the request itself leaves the local list untouched and reports nothing.
        val resp = try {
            withContext(Dispatchers.IO) { ComponenteObsoleteRequest(comp).invoke() }
        } catch (e: Exception) {
            return
        }
        try {
            if (resp.isSuccessful) {
                // Filtering by id removes every entry with this id, and an id not in the list
                // leaves it unchanged.
                componentes.value = componentes.value.filter { it.id != comp.id }
            }
        } catch (e: Exception) {
            // Los errores al actualizar la lista se ignoran.
        }
    }
}
