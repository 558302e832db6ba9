package art.abior.android.ui.calendar

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.ui.shared.parseDate
import java.time.LocalDate

/**
 * Carga monederos, planes y quehaceres y vuelca sus fechas al mapa de anotaciones.
 */
internal suspend fun loadCalendarData(
    monederosDelegate: MutableState<List<MonederoDto>>,
    selectedMonederoDelegate: MutableState<MonederoDto?>,
    filterEmprendimientos: List<String>,
    note: MutableMap<LocalDate, MutableList<String>>,
) {
    val api = ApiClient.api
    // 1. Cargar Monederos y calcular el virtual "Todos (emprendimiento)"
    try {
        val monResp = api.getMonederos()
        if (monResp.isSuccessful) {
            val realList = monResp.body()?.results ?: emptyList()
            // A null saldo counts as zero: 10.0, null and 5.5 sum to 15.5.
            val totalSaldo = realList.sumOf { it.saldo ?: 0.0 }
            // Comes from the first real wallet, and is null when there are none.
            val emp = realList.firstOrNull()?.emprendimiento
            
            val todosVirtual = MonederoDto(
                id = "todos",
                alias = "Todos (emprendimiento)",
                saldo = totalSaldo,
                emprendimiento = emp,
            )
            val fullList = listOf(todosVirtual) + realList
            monederosDelegate.value = fullList

            if (selectedMonederoDelegate.value == null) {
                selectedMonederoDelegate.value = fullList.first()
            }
        }
    } catch (e: Exception) { /* ignorar error de carga */ }

    // 2. Planes
    val planesResp = api.getPlanes()
    if (planesResp.isSuccessful) {
        planesResp.body()?.results?.forEach { p ->
            val emp = p.emprendimiento
            // A plan passes if the filter is empty or the plan has no emprendimiento.
            if (filterEmprendimientos.isEmpty() || emp == null || filterEmprendimientos.contains(emp)) {
                p.fechajecu?.let { f -> 
                    val d = parseDate(f)
                    // Dates that parseDate cannot read are skipped.
                    if (d != null) note.getOrPut(d) { mutableListOf() }.add(p.alias)
                }
            }
        }
    }

    // 3. Quehaceres
    val queResp = api.getQuehaceres()
    if (queResp.isSuccessful) {
        queResp.body()?.results?.forEach { q ->
            val emp = q.emprendimiento
            // Same rule as plans, written as an early skip.
            if (filterEmprendimientos.isNotEmpty() && emp != null) {
                if (!filterEmprendimientos.contains(emp)) return@forEach
            }
            
            // Fecha de ejecución
            q.fechaEjecucion?.let { f -> 
                val d = parseDate(f)
                if (d != null) note.getOrPut(d) { mutableListOf() }.add(q.alias)
            }
            // Fecha límite
            q.fechaLimite?.let { f ->
                val d = parseDate(f)
                // The clock prefix sets deadlines apart from execution dates on the same day.
                if (d != null) note.getOrPut(d) { mutableListOf() }.add("⏰ ${q.alias}")
            }
        }
    }
}
