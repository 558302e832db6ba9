package art.abior.android.ui.calendar

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CalDayDto
import art.abior.android.data.model.MonederoDto
import java.time.YearMonth
import retrofit2.Response

/**
 * Consulta el calendario de cobros y pagos del mes actual con los filtros activos.
 */
internal suspend fun fetchCalendarResponse(
    api: AbiorApi,
    esTodos: Boolean,
    mon: MonederoDto,
    filterEntidades: List<String>,
    empParam: String?,
    filterEstaciones: List<String>,
    filterArtefactos: List<String>,
    filterArvers: List<String>,
    filterPlanes: List<String>,
    currentMonthDelegate: MutableState<YearMonth>,
): Response<Map<String, CalDayDto>> = api.getCobroPagoCalendario(
    if (esTodos) "todos" else mon.id,
    currentMonthDelegate.value.year,
    currentMonthDelegate.value.monthValue,
    filterEntidades.firstOrNull(),
    empParam,
    filterEstaciones.firstOrNull(),
    filterArtefactos.firstOrNull(),
    filterArvers.firstOrNull(),
    filterPlanes.firstOrNull(),
)
