package art.abior.android.ui.contabilidad

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun getLoading(loading: MutableState<Boolean>): Boolean = loading.value
private fun setLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
private fun getSaving(saving: MutableState<Boolean>): Boolean = saving.value
private fun setSaving(saving: MutableState<Boolean>, value: Boolean) { saving.value = value }
private fun getError(error: MutableState<String?>): String? = error.value
private fun setError(error: MutableState<String?>, value: String?) { error.value = value }
private fun getFecha(fecha: MutableState<String>): String = fecha.value
private fun setFecha(fecha: MutableState<String>, value: String) { fecha.value = value }
private fun getDescripcion(descripcion: MutableState<String>): String = descripcion.value
private fun setDescripcion(descripcion: MutableState<String>, value: String) { descripcion.value = value }
private fun getLineas(lineas: MutableState<List<LineaState>>): List<LineaState> = lineas.value
private fun setLineas(lineas: MutableState<List<LineaState>>, value: List<LineaState>) { lineas.value = value }
private fun getCuentas(cuentas: MutableState<List<CuentaOpcion>>): List<CuentaOpcion> = cuentas.value
private fun setCuentas(cuentas: MutableState<List<CuentaOpcion>>, value: List<CuentaOpcion>) { cuentas.value = value }
private fun getPeriodos(periodos: MutableState<List<PeriodoOpcion>>): List<PeriodoOpcion> = periodos.value
private fun setPeriodos(periodos: MutableState<List<PeriodoOpcion>>, value: List<PeriodoOpcion>) { periodos.value = value }
private fun getEjercicioId(ejercicioId: MutableState<String>): String = ejercicioId.value
private fun setEjercicioId(ejercicioId: MutableState<String>, value: String) { ejercicioId.value = value }
private fun getMonedaFuncionalId(monedaFuncionalId: MutableState<String>): String = monedaFuncionalId.value
private fun setMonedaFuncionalId(monedaFuncionalId: MutableState<String>, value: String) { monedaFuncionalId.value = value }

// ------- Submit -------

private fun guardar(
    periodoSeleccionado: PeriodoOpcion?, cuadra: Boolean, scope: CoroutineScope,
    saving: MutableState<Boolean>, error: MutableState<String?>,
    lineas: MutableState<List<LineaState>>, emprendimientoId: String,
    context: android.content.Context, onSaved: () -> Unit,
    fecha: MutableState<String>, descripcion: MutableState<String>,
    monedaFuncionalId: MutableState<String>, asentar: Boolean
) {
    // Ignores a new submit while the saving flag is set, so the button cannot start a second
    // request once the first is running.
    if (getSaving(saving)) return
    if (periodoSeleccionado == null) {
        setError(error, "No hay periodo abierto que contenga la fecha.")
        return
    }
    // Balance is only required when posting; drafts may be saved unbalanced.
    if (asentar && !cuadra) {
        setError(error, "El asiento no cuadra.")
        return
    }
    // A line counts only with an account and a positive amount on either side; unparsable or
    // negative amounts count as zero, so these lines are not sent.
    val lineasValidas = getLineas(lineas).filter {
        it.cuentaId.isNotBlank() && ((it.debe.toDoubleOrNull() ?: 0.0) > 0 || (it.haber.toDoubleOrNull() ?: 0.0) > 0)
    }
    if (lineasValidas.size < 2) {
        setError(error, "Un asiento debe tener al menos 2 lineas con monto.")
        return
    }

    // The saving flag is set only inside the coroutine, so two taps before it starts can both pass
    // the guard above and launch two creates.
    scope.launch {
        setSaving(saving, true); setError(error, null)
        try {
            val body = mutableMapOf<String, Any?>(
                "emprendimiento" to emprendimientoId,
                "periodo" to periodoSeleccionado.id,
                "fecha" to getFecha(fecha),
                "descripcion" to getDescripcion(descripcion),
                "tipo" to "manual",
                "moneda_funcional" to getMonedaFuncionalId(monedaFuncionalId),
                "lineas_input" to lineasValidas.mapIndexed { i, l ->
                    mapOf(
                        "cuenta_contable" to l.cuentaId,
                        "debe" to (l.debe.ifBlank { "0" }),
                        "haber" to (l.haber.ifBlank { "0" }),
                        "descripcion" to l.descripcion,
                        "orden" to i + 1
                    )
                }
            )
            val api = ApiClient.api
            val resp = withContext(Dispatchers.IO) { api.crearAsiento(body) }
            if (!resp.isSuccessful) {
                // Server error text is cut to 200 characters so the message stays short; with no
                // error body the HTTP code is shown.
                val err = resp.errorBody()?.string()?.take(200) ?: "Error ${resp.code()}"
                setError(error, err); return@launch
            }
            // A successful response with no body or no string id ends silently: saving is cleared
            // but no error, toast or onSaved follows.
            val nuevo = resp.body() ?: return@launch
            val nuevoId = nuevo["id"] as? String ?: return@launch
            // Creation and posting are two calls; if posting fails the entry stays stored as a
            // draft, and the error says so.
            if (asentar) {
                val asResp = withContext(Dispatchers.IO) { api.asentarAsiento(nuevoId) }
                if (!asResp.isSuccessful) {
                    val err = asResp.errorBody()?.string()?.take(200) ?: "Error al asentar"
                    setError(error, "Asiento creado pero no se pudo asentar: $err")
                    return@launch
                }
            }
            Toast.makeText(context, if (asentar) "Asentado" else "Guardado en borrador", Toast.LENGTH_SHORT).show()
            onSaved()
        } catch (e: Exception) {
            setError(error, e.message ?: "Error")
        } finally { setSaving(saving, false) }
    }
}
