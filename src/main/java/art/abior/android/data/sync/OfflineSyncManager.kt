package art.abior.android.data.sync

import art.abior.android.data.local.PendingNota
import art.abior.android.data.local.PendingNotaStore
import art.abior.android.data.network.BackendReachableSignal
import art.abior.android.data.network.ConnectivityObserver
import art.abior.android.data.repository.CreationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Sube los [PendingNota] acumulados por [art.abior.android.data.local.PendingNotaStore] al
 * backend al recuperar conectividad. Implementa la estrategia "Store and Forward" y el
 * mecanismo de reintento con **Exponential Backoff**.
 *
 * Al llamar a `start()` el manager:
 *
 *   1. Observa `combine(ConnectivityObserver.observe(), PendingNotaStore.observeAll())`.
 *   2. Toda transición a "hay red **y** hay items" dispara `processQueue()`.
 *   3. Una observación independiente sobre [BackendReachableSignal] dispara también
 *      `processQueue()` ante cada evento — esto cubre el caso "la red está arriba
 *      pero el backend está caído" que `ConnectivityObserver` no detecta solo.
 *   4. `processQueue()` está protegido por un `Mutex` para que solo corra uno a la vez
 *      aunque se dispare desde varios streams simultáneamente.
 *   5. `delay(2^min(retryCount, 5) * 1000ms)` antes de reintentar items con `retryCount > 0`.
 *   6. Items con `retryCount >= 5` se saltan en el escaneo.
 */
class OfflineSyncManager(
    private val pendingStore: PendingNotaStore,
    private val repository: CreationRepository,
    private val connectivity: ConnectivityObserver,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()

    /** Flag informativo: vale true mientras el drenado corre. */
    val syncing = MutableStateFlow(false)

    fun start() {
        // Trigger 1: cambio de conectividad del OS.
        scope.launch {
            // The filter re-emits on every store change while online, including the retryCount
            // updates made inside processQueue; those emissions wait for the mutex while a run
            // holds it.
            combine(connectivity.observe(), pendingStore.observeAll()) { online, items ->
                Pair(online, items)
            }.filter { (online, items) ->
                online && items.isNotEmpty()
            }.collect {
                processQueue()
            }
        }

        // Trigger 2: backend confirmado alcanzable.
        // Útil cuando el OS dice "sí hay red" pero el backend rechaza conexiones
        // — no aparece como transición en ConnectivityObserver, así que lo
        // detectamos por evento explícito.
        scope.launch {
            BackendReachableSignal.events.collect {
                val items = pendingStore.current()
                if (items.isEmpty()) return@collect
                // El backend está vivo — limpiamos la deuda de retryCount que
                // pudiera haber acumulado mientras estaba caído, así no se
                // queda atascado en backoff entre un trigger y otro.
                for (item in items) {
                    if (item.retryCount > 0) {
                        pendingStore.update(item.localId) {
                            it.copy(retryCount = 0, lastError = null)
                        }
                    }
                }
                processQueue()
            }
        }
    }

    /**
     * Recorre la cola y sube cada item. Si un item falla, incrementa `retryCount` y
     * avanza al siguiente — la próxima corrida (sea por trigger de conectividad o por
     * BackendReachableSignal) reintentará el fallido con su delay actualizado.
     */
    suspend fun processQueue() {
        // lock instead of tryLock: a trigger that arrives while a run is draining waits for it to
        // finish and then drains again, so items queued or failed meanwhile are not left behind.
        mutex.lock() // Espera si otra corrida ya está drenando.
        try {
            syncing.value = true
            val items = pendingStore.current()
            // Iterates a snapshot taken before any upload, so items added during the run wait for
            // the next trigger.
            for (item in items) {
                if (item.retryCount >= 5) continue // Agotó los reintentos.

                if (item.retryCount > 0) {
                    // Backoff doubles per retry, capped at exponent 5: retryCount 1 waits 2000 ms,
                    // 3 waits 8000 ms, 5 or more would wait 32000 ms, though items at 5 are
                    // already skipped above.
                    val backoffMs = (1L shl item.retryCount.coerceAtMost(5)) * 1000L
                    // The delay happens inside the mutex, so a long backoff blocks every other
                    // trigger for its whole length.
                    delay(backoffMs)
                }
                uploadOne(item)
            }
        } finally {
            syncing.value = false
            // Unlock only runs after lock returned, since the lock call sits outside the try
            // block.
            mutex.unlock()
        }
    }

    private suspend fun uploadOne(item: PendingNota) {
        // 1. Subir el registro textual, salvo que una corrida anterior ya lo haya creado.
        val notaResult = item.notaId?.let { Result.success(it) } ?: repository.createNota(item.alias, item.contenido).map { it.id }
        // An item stays in the store until every phase it needs succeeds or its PNG is missing.
        notaResult.fold(
            onSuccess = { notaId ->
                // 2. Si hay dibujo pendiente, subirlo en una segunda fase.
                val dibujoFile = item.dibujoFileName
                if (dibujoFile != null) {
                    // This runs only after the nota exists on the backend, so removing the item
                    // here leaves that nota without its dibujo.
                    val pngBytes = pendingStore.pngFor(item)
                    if (pngBytes == null) {
                        // Fichero huérfano: no se puede recuperar el PNG. Soltamos el item
                        // del store sin borrar la nota ya creada; se descarta en silencio.
                        pendingStore.remove(item.localId)
                        return
                    }
                    // Missing metadata is sent as an empty string, so attachDibujo always gets a
                    // non-null value.
                    val meta = item.dibujoMetadataJson ?: ""
                    val dibujoResult = repository.attachDibujo(notaId, pngBytes, meta)
                    dibujoResult.fold(
                        onSuccess = {
                            // Ambas fases completaron — podemos soltar el item.
                            pendingStore.remove(item.localId)
                        },
                        onFailure = { err ->
                            // La nota ya está arriba, pero el dibujo no se pudo subir.
                            // Se registra el fallo y el item queda en la cola.
                            pendingStore.update(item.localId) {
                                // On a failed dibujo the item keeps the nota's id, so the next
                                // run retries only attachDibujo.
                                it.copy(
                                    notaId = notaId,
                                    retryCount = it.retryCount + 1,
                                    lastError = "dibujo: ${err.message?.take(180)}",
                                )
                            }
                        },
                    )
                } else {
                    pendingStore.remove(item.localId)
                }
            },
            onFailure = { err ->
                pendingStore.update(item.localId) {
                    it.copy(
                        retryCount = it.retryCount + 1,
                        lastError = err.message?.take(200),
                    )
                }
            },
        )
    }
}
