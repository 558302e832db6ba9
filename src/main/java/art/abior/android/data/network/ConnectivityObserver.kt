package art.abior.android.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observa el estado de conectividad del SO a través de `ConnectivityManager`.
 *
 * Reporta el estado de la red del teléfono; no sabe si el backend está accesible.
 */
class ConnectivityObserver(private val context: Context) {

    /**
     * Flujo de "¿hay red ahora?". Al suscribirse emite primero el estado actual y luego
     * los cambios de la red por defecto, sin repetir valores consecutivos iguales.
     *
     * Los cambios de capacidades usan `NET_CAPABILITY_INTERNET`.
     */
    fun observe(): Flow<Boolean> = callbackFlow {
        // The initial value only checks that an active network exists, not INTERNET capability, so
        // it can disagree with isOnlineNow.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Estado inicial: hay red activa ahora.
        trySend(cm?.activeNetwork != null)

        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Availability alone reports true; a following capabilities callback may correct
                // it.
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }

            // A default network can stay available yet lose INTERNET, so this may emit false
            // without any onLost.
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                trySend(caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            }
        }
        // If the service is null, nothing is registered and the flow only ever emits the initial
        // false.
        cm?.registerDefaultNetworkCallback(cb)
        // Unregistering on close keeps the callback from outliving the collector; each collection
        // registers its own callback.
        awaitClose { cm?.unregisterNetworkCallback(cb) }
    }.distinctUntilChanged()

    /** Snapshot síncrono del estado actual (útil para disparar un sync inmediato
     *  al click sin esperar un nuevo evento). */
    fun isOnlineNow(): Boolean {
        // Any missing piece counts as offline.
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
