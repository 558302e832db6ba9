package art.abior.android.data.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Señal "el backend respondió".
 *
 * `ConnectivityObserver` solo ve el estado de la red del teléfono, no si el backend
 * está accesible. Esta señal se emite cuando una respuesta real confirma que el
 * backend volvió.
 *
 * Es un singleton de proceso. `tryEmit` con buffer lo mantiene no-suspendente.
 */
object BackendReachableSignal {
    /**
     * With no collectors, emissions are dropped rather than buffered; up to 4 pending events are
     * held only for slow active collectors, beyond that tryEmit returns false.
     */
    private val _events = MutableSharedFlow<Unit>(
        extraBufferCapacity = 4
    )

    /** Emite cada vez que se llama a [fire]. */
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    /** Notifica que el backend respondió. */
    fun fire() {
        // The result of tryEmit is ignored, so a full buffer silently loses the signal.
        _events.tryEmit(Unit)
    }
}
