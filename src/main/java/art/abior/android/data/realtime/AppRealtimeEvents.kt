package art.abior.android.data.realtime

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Bus de eventos realtime cross-feature.
 *
 * Son hot shared flows con buffer y DROP_OLDEST, así que emitir con tryEmit no
 * suspende. Si no hay nadie escuchando, el evento se pierde (salvo el replay de
 * deepLinkReceived).
 */
object AppRealtimeEvents {
    /**
     * With 16 buffered events and DROP_OLDEST, a burst of 20 while a collector is slow keeps only
     * the newest 16.
     */
    val preparacionChanged = MutableSharedFlow<PreparacionChangedEvent>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val notaUpdated = MutableSharedFlow<NotaUpdatedEvent>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val feedPublicacionCreated = MutableSharedFlow<FeedPublicacionCreatedEvent>(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    // replay=1: un colector que se suscribe tarde recibe el último deep link emitido,
    // sin acumular historia de deep links pasados.
    val deepLinkReceived = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
