/*
 * Returns a callback removing line idx; an out-of-range idx changes nothing.
 */
package art.abior.android.ui.contabilidad

import androidx.compose.runtime.MutableState

internal fun lineaRemover(lineas: MutableState<List<LineaState>>, idx: Int) = {
    lineas.value = lineas.value.filterIndexed { i, _ -> i != idx }
}
