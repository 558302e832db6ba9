package art.abior.android.ui.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CalDayDto
import art.abior.android.data.model.MonederoDto
import art.abior.android.ui.shared.AbiorSearchBar
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Calendar tab: a month grid whose days carry the dates of planes and quehaceres
 * ([loadCalendarData]) and the cobros/pagos of the chosen monedero ([fetchCalendarResponse]); a
 * tapped day lists them below.
 */
@Composable
fun CalendarScreen(onLogoClick: () -> Unit = {}) {
    val monederos = remember { mutableStateOf<List<MonederoDto>>(emptyList()) }
    val selectedMonedero = remember { mutableStateOf<MonederoDto?>(null) }
    val currentMonth = remember { mutableStateOf(YearMonth.now()) }
    var notes by remember { mutableStateOf<Map<LocalDate, List<String>>>(emptyMap()) }
    var days by remember { mutableStateOf<Map<String, CalDayDto>>(emptyMap()) }
    var selectedDay by remember { mutableStateOf(LocalDate.now()) }

    LaunchedEffect(Unit) {
        val note = mutableMapOf<LocalDate, MutableList<String>>()
        runCatching { withContext(Dispatchers.IO) { loadCalendarData(monederos, selectedMonedero, emptyList(), note) } }
        notes = note
    }
    LaunchedEffect(currentMonth.value, selectedMonedero.value) {
        val mon = selectedMonedero.value ?: return@LaunchedEffect
        days = runCatching {
            withContext(Dispatchers.IO) {
                fetchCalendarResponse(ApiClient.api, mon.id == "todos", mon, emptyList(), mon.emprendimiento, emptyList(),
                    emptyList(), emptyList(), emptyList(), currentMonth).body()
            }
        }.getOrNull().orEmpty()
    }

    val month = currentMonth.value
    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick) { AbiorSearchBar(); CalendarTopBarExtra() }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { currentMonth.value = month.minusMonths(1) }) { PreviousMonthIcon() }
                Text(
                    "${month.month.getDisplayName(TextStyle.FULL, Locale("es")).replaceFirstChar { it.uppercase() }} ${month.year}",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                )
                IconButton(onClick = { currentMonth.value = month.plusMonths(1) }) { NextMonthIcon() }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                monederos.value.forEach { m ->
                    FilterChip(selected = m.id == selectedMonedero.value?.id, onClick = { selectedMonedero.value = m }, label = { Text(m.alias) })
                }
            }
            Row {
                listOf("L", "M", "X", "J", "V", "S", "D").forEach {
                    Text(it, Modifier.weight(1f).padding(vertical = 4.dp), color = Abior.textMuted, fontSize = 12.sp)
                }
            }
            // Weeks start on Monday; the cells before the 1st are left blank.
            val offset = month.atDay(1).dayOfWeek.value - 1
            (0 until (offset + month.lengthOfMonth() + 6) / 7).forEach { week ->
                Row {
                    (0 until 7).forEach { col ->
                        val dayNumber = week * 7 + col - offset + 1
                        Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp)) {
                            if (dayNumber in 1..month.lengthOfMonth()) {
                                val date = month.atDay(dayNumber)
                                val busy = notes[date].orEmpty().isNotEmpty() || days[date.toString()]?.cobrosPagos.orEmpty().isNotEmpty()
                                Box(
                                    Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp))
                                        .background(if (date == selectedDay) Abior.accentPrimary else if (busy) Abior.bgElevated else Abior.bgPrimary)
                                        .clickable { selectedDay = date },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text("$dayNumber", color = if (date == selectedDay) Abior.bgPrimary else Abior.textPrimary, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                }
            }
            notes[selectedDay].orEmpty().forEach { Text(it, Modifier.padding(vertical = 4.dp), color = Abior.textPrimary, fontSize = 14.sp) }
            days[selectedDay.toString()]?.cobrosPagos.orEmpty().forEach { e ->
                Text("${e.alias} · ${e.tipo} · ${"%.2f".format(e.monto)}", Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    color = Abior.textSecondary, fontSize = 14.sp)
            }
        }
    }
}
