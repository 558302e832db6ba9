package art.abior.android.ui.contabilidad

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Contenido de la lista de captura: error, fecha y período, descripción,
// líneas del asiento, totales y botón de guardado.
private fun LazyListScope.addAsientoItems(
    error: MutableState<String?>,
    periodo: PeriodoOpcion?,
    fecha: MutableState<String>,
    descripcion: MutableState<String>,
    lineas: MutableState<List<LineaState>>,
    cuentas: MutableState<List<CuentaOpcion>>,
    totalDebe: Double,
    totalHaber: Double,
    cuadra: Boolean,
    scope: CoroutineScope,
    emprendimientoId: String,
    context: Context,
    onSaved: () -> Unit,
    puedeAsentar: Boolean,
    saving: MutableState<Boolean>,
    monedaFuncionalId: MutableState<String>
) {
    // The error row appears only while error.value is non-null, so clearing it removes the row and
    // shifts the list up.
    error.value?.let { err ->
        item { errorItem(err) }
    }
    item { periodoItem(periodo, fecha) }
    item { descripcionItem(descripcion) }
    item { lineasHeaderItem(lineas) }
    // The index in the key keeps keys unique when two lines share a cuentaId, since duplicate keys
    // make LazyList throw. Deleting or inserting a line shifts the keys of every line after it.
    itemsIndexed(
        items = lineas.value,
        key = { idx, l -> "${idx}:${l.cuentaId}" },
    ) { idx, l ->
        lineaItem(
            idx = idx,
            linea = l,
            cuentas = cuentas.value,
            lineas = lineas,
        )
    }
    item { totalsItem(totalDebe, totalHaber, cuadra) }
    // The save button gets the editable states as well as error and saving, so it can read the
    // entry and report failures.
    item {
        saveButtonItem(
            periodo = periodo,
            cuadra = cuadra,
            scope = scope,
            emprendimientoId = emprendimientoId,
            context = context,
            onSaved = onSaved,
            puedeAsentar = puedeAsentar,
            saving = saving,
            error = error,
            lineas = lineas,
            fecha = fecha,
            descripcion = descripcion,
            monedaFuncionalId = monedaFuncionalId,
        )
    }
}

/** Mensaje de error del asiento. */
@Composable
private fun errorItem(err: String) {
    // The background uses the same red as the text at 12% alpha, so the message stays readable on
    // the tinted surface.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFE53935).copy(alpha = 0.12f),
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    ) {
        Text(
            text = err,
            color = Color(0xFFE53935),
            fontSize = 12.sp,
            modifier = Modifier.padding(10.dp),
        )
    }
}

/** Fecha del asiento y período contable abierto. */
@Composable
private fun periodoItem(periodo: PeriodoOpcion?, fecha: MutableState<String>) {
    // The date is stored as free text with no parsing or validation here. The matching periodo is
    // passed in, so this field never looks up the period itself.
    OutlinedTextField(
        value = fecha.value,
        onValueChange = { fecha.value = it },
        label = { Text("Fecha") },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        singleLine = true,
    )

    // Badge informativo del período que matchea.
    val tone = if (periodo != null) Color(0xFF4CAF50) else Color(0xFFE53935)
    // The period number is left-padded to two digits: numero 3 shows "P03" and 12 shows "P12". A
    // number of three or more digits is shown unchanged.
    val text = if (periodo != null) "Periodo abierto: P${periodo.numero.toString().padStart(2,'0')}" else "Sin periodo abierto para esa fecha"
    Text(
        text = text,
        color = tone,
        fontSize = 11.sp,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
    )
}

/** Descripción / concepto del asiento. */
@Composable
private fun descripcionItem(descripcion: MutableState<String>) {
    // Unlike the date field, this is not singleLine, so the description can wrap and accept line
    // breaks.
    OutlinedTextField(
        value = descripcion.value,
        onValueChange = { descripcion.value = it },
        label = { Text("Descripción") },
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
    )
}
