/*
 * Thin setters and a getter over MutableState holders owned by the caller. The fondeos actions use
 * them to open or close an editor and to read or bump the reload key. Each call writes straight
 * through to the shared state, so the screen holding that state recomposes.
 */
package art.abior.android.ui.inversiones

import androidx.compose.runtime.MutableState

/**
 * Accesores del estado local de fondeos del caso (editores abiertos y clave de recarga) que usan
 * las acciones de aportaciones y asignaciones de ronda.
 */
internal fun setEditarAportacion(editarAportacion: MutableState<Map<String, Any>?>, value: Map<String, Any>?) {
    editarAportacion.value = value
}

internal fun setEditarAsignacionRonda(editarAsignacionRonda: MutableState<Map<String, Any>?>, value: Map<String, Any>?) {
    editarAsignacionRonda.value = value
}

internal fun getLocalRefreshKey(localRefreshKey: MutableState<Int>): Int = localRefreshKey.value

internal fun setLocalRefreshKey(localRefreshKey: MutableState<Int>, value: Int) {
    localRefreshKey.value = value
}
