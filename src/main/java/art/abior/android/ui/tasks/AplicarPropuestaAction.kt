package art.abior.android.ui.tasks

import android.content.Context
import androidx.compose.runtime.MutableState
import art.abior.android.data.model.AplicarPropuestaSlotRequest
import art.abior.android.data.model.PreparacionDashboardDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Action: reúne todos los slots propuestos (todas las tareas pendientes), llama a la API,
 * muestra un resumen al usuario e incrementa localRefreshKey si la aplicación tuvo éxito.
 */
class AplicarPropuestaAction(
    private val d: PreparacionDashboardDto,
    private val ctx: Context,
    private val aplicandoPropuesta: MutableState<Boolean>,
    private val localRefreshKey: MutableState<Int>,
) {
    /**
     * The flag is set before the slots are built and cleared at the end on every path that
     * completes, including errors caught below.
     */
    suspend operator fun invoke() {
        aplicandoPropuesta.value = true
        // Produces one entry per slot, each tagged with its task's id as tareaId. For example,
        // two tasks with 3 and 1 slots give 4 entries.
        val slots = d.tareasPendientes.flatMap { tarea ->
            tarea.slots.map { slot ->
                AplicarPropuestaSlotRequest(
                    tareaId = tarea.id,
                    fechaInicio = slot.fechaInicio,
                    fechaFin = slot.fechaFin,
                )
            }
        }
        try {
            // Only the network call runs on IO. The toasts and state writes after it run back on
            // the caller's context.
            val resp = withContext(Dispatchers.IO) {
                AplicarPropuestaCall(slots).invoke()
            }
            if (resp.isSuccessful) {
                val body = resp.body()
                // A successful response without a body shows "0 tareas agendadas".
                val aplicados = body?.aplicados ?: 0
                android.widget.Toast.makeText(ctx, "$aplicados tareas agendadas", android.widget.Toast.LENGTH_SHORT).show()
                // Incrementa la clave local para refrescar los datos.
                localRefreshKey.value++
            } else {
                android.widget.Toast.makeText(ctx, "Error ${resp.code()}", android.widget.Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Shows the exception message, or "Error" if it has none. The refresh key is not
            // bumped.
            android.widget.Toast.makeText(ctx, e.message ?: "Error", android.widget.Toast.LENGTH_SHORT).show()
        }
        aplicandoPropuesta.value = false
    }
}
