/*
 * Returns a callback writing line idx into a copy; out-of-range idx throws.
 */
package art.abior.android.ui.contabilidad

import androidx.compose.runtime.MutableState

internal fun lineaSetter(lineas: MutableState<List<LineaState>>, idx: Int) = { n: LineaState ->
    val l = lineas.value.toMutableList(); l[idx] = n; lineas.value = l
}
