package art.abior.android.ui.compras

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.ui.theme.Abior

// Default no-op callbacks for the detail screen.
fun emptyAction0(): Unit {
}

/**
 * Each no-op callback is a separate top-level function, so any of them can be passed where a
 * callback is required without allocating a lambda.
 */
fun emptyAction1(): Unit {
}

fun emptyIdAction0(it: String): Unit {
}

fun emptyIdAction1(it: String): Unit {
}

fun emptyIdAction2(it: String): Unit {
}

fun emptyIdAction3(it: String): Unit {
}

fun emptyIdAction4(it: String): Unit {
}

/**
 * These helpers only read or write the value of the given MutableState; each write triggers
 * recomposition of any composable reading that state.
 */
private fun getIsLoading(isLoadingDelegate: MutableState<Boolean>): Boolean =
    isLoadingDelegate.value

private fun setIsLoading(isLoadingDelegate: MutableState<Boolean>, z: Boolean) {
    isLoadingDelegate.value = z
}

private fun getAlias(aliasDelegate: MutableState<String>): String =
    aliasDelegate.value

private fun setAlias(aliasDelegate: MutableState<String>, s: String) {
    aliasDelegate.value = s
}

private fun getDescBreve(descBreveDelegate: MutableState<String>): String =
    descBreveDelegate.value

private fun setDescBreve(descBreveDelegate: MutableState<String>, s: String) {
    descBreveDelegate.value = s
}

private fun getDesc(descDelegate: MutableState<String>): String =
    descDelegate.value

private fun setDesc(descDelegate: MutableState<String>, s: String) {
    descDelegate.value = s
}

private fun getEmprendimientoId(emprendimientoIdDelegate: MutableState<String>): String =
    emprendimientoIdDelegate.value

private fun setEmprendimientoId(emprendimientoIdDelegate: MutableState<String>, s: String) {
    emprendimientoIdDelegate.value = s
}

private fun getMenuExpanded(menuExpandedDelegate: MutableState<Boolean>): Boolean =
    menuExpandedDelegate.value

private fun setMenuExpanded(menuExpandedDelegate: MutableState<Boolean>, z: Boolean) {
    menuExpandedDelegate.value = z
}

/**
 * Every new screen state starts on the Resumen tab.
 */
fun createSelectedTabState(): MutableState<ProveedorTab> =
    mutableStateOf(ProveedorTab.Resumen)

private fun getSelectedTab(selectedTabDelegate: MutableState<ProveedorTab>): ProveedorTab =
    selectedTabDelegate.value

private fun setSelectedTab(selectedTabDelegate: MutableState<ProveedorTab>, tab: ProveedorTab) {
    selectedTabDelegate.value = tab
}

private fun getOrdenes(ordenesDelegate: MutableState<List<OrdenDto>>): List<OrdenDto> =
    ordenesDelegate.value

private fun setOrdenes(ordenesDelegate: MutableState<List<OrdenDto>>, list: List<OrdenDto>) {
    ordenesDelegate.value = list
}

fun getSuscripciones(suscripcionesDelegate: MutableState<List<OrdenDto>>): List<OrdenDto> =
    suscripcionesDelegate.value

private fun setSuscripciones(suscripcionesDelegate: MutableState<List<OrdenDto>>, list: List<OrdenDto>) {
    suscripcionesDelegate.value = list
}

private fun getRecurrenciasBySuscripcion(recurrenciasBySuscripcionDelegate: MutableState<Map<String, RecurrenciaDto>>): Map<String, RecurrenciaDto> =
    recurrenciasBySuscripcionDelegate.value

private fun setRecurrenciasBySuscripcion(recurrenciasBySuscripcionDelegate: MutableState<Map<String, RecurrenciaDto>>, map: Map<String, RecurrenciaDto>) {
    recurrenciasBySuscripcionDelegate.value = map
}

private fun getArticulos(articulosDelegate: MutableState<List<Map<String, Any>>>): List<Map<String, Any>> =
    articulosDelegate.value

private fun setArticulos(articulosDelegate: MutableState<List<Map<String, Any>>>, list: List<Map<String, Any>>) {
    articulosDelegate.value = list
}

/**
 * openMenu and closeMenu only flip the shared expanded flag; they return Unit so they can be
 * passed where a no-argument callback is expected.
 */
fun openMenu(menuExpandedDelegate: MutableState<Boolean>): kotlin.Unit {
    setMenuExpanded(menuExpandedDelegate, true)
    return Unit
}

fun closeMenu(menuExpandedDelegate: MutableState<Boolean>): kotlin.Unit {
    setMenuExpanded(menuExpandedDelegate, false)
    return Unit
}

// The tab id is the enum constant's name.
fun selectTab(selectedTabDelegate: MutableState<ProveedorTab>, id: String): kotlin.Unit {
    // ProveedorTab.valueOf throws IllegalArgumentException when id matches no constant name
    // exactly, case included, so callers must pass a name such as "Resumen" and never a display
    // label.
    setSelectedTab(selectedTabDelegate, ProveedorTab.valueOf(id))
    return Unit
}

// Routes the create action to the callback of the currently selected tab.
fun createForSelectedTab(onCreateOrden: Function1<String, Unit>, onCreateSuscripcion: Function1<String, Unit>, onCreateArticulo: Function1<String, Unit>, selectedTabDelegate: MutableState<ProveedorTab>, emprendimientoIdDelegate: MutableState<String>): kotlin.Unit {
    // Only Ordenes, Suscripciones and Articulos have a create callback; any other tab, Resumen
    // included, falls to the empty branch and the action is silently dropped.
    when (getSelectedTab(selectedTabDelegate)) {
        // The id is read when the action fires, so a callback gets the current emprendimiento id,
        // which may still be empty if it has not been set yet.
        ProveedorTab.Ordenes -> onCreateOrden(getEmprendimientoId(emprendimientoIdDelegate))
        ProveedorTab.Suscripciones -> onCreateSuscripcion(getEmprendimientoId(emprendimientoIdDelegate))
        ProveedorTab.Articulos -> onCreateArticulo(getEmprendimientoId(emprendimientoIdDelegate))
        else -> {
        }
    }
    return Unit
}

@Composable
private fun TabPill(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected pill uses the accent fill with white text; an unselected one uses the elevated
    // background with secondary text, so both colours must change together to keep contrast.
    val bgColor = if (selected) Abior.accentPrimary else Abior.bgElevated
    val textColor = if (selected) Color.White else Abior.textSecondary
    androidx.compose.material3.Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = bgColor
    ) {
        Text(
            text = label,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = androidx.compose.ui.Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
        )
    }
}

@Composable
private fun ResumenContent(desc: String) {
    // The column scrolls itself, so it must not be placed inside another vertically scrolling
    // parent with unbounded height, which Compose rejects at layout time.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(8.dp))
        // isNotBlank treats a description of only spaces or newlines as absent, so the placeholder
        // text shows instead of an empty card.
        if (desc.isNotBlank()) {
            androidx.compose.material3.Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Abior.bgElevated
            ) {
                Text(
                    text = desc,
                    color = Abior.textPrimary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(16.dp)
                )
            }
        } else {
            Text(
                text = "Sin descripcion adicional.",
                color = Abior.textMuted,
                fontSize = 13.sp
            )
        }
        // The bottom gap keeps the last text from sitting flush against the screen edge when
        // scrolled to the end.
        Spacer(Modifier.height(32.dp))
    }
}
