/*
 * Holds the unlocked RSA private key in memory and drops it after five idle minutes. unlock stores
 * the key and posts a delayed lock on the main looper. getPrivateKey and touch re-arm that delay,
 * and lock clears the key, cancels the delay and notifies listeners.
 */
package art.abior.android.data

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import java.security.PrivateKey

/**
 * Singleton con la RSA private key del usuario en memoria.
 * Se borra con auto-lock por inactividad (5 min).
 */
@SuppressLint("StaticFieldLeak")
object CredacSession {

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private const val AUTO_LOCK_MILLIS = 5 * 60 * 1000L  // 5 min

    private var privateKey: PrivateKey? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance lets removeCallbacks find and cancel the pending post.
     */
    private val lockRunnable = Runnable { lock() }

    private val listeners = mutableListOf<() -> Unit>()

    @Synchronized
    fun unlock(priv: PrivateKey) {
        privateKey = priv
        scheduleAutoLock()
    }

    @Synchronized
    fun lock() {
        privateKey = null
        handler.removeCallbacks(lockRunnable)
        // Iterating a copy lets a listener remove itself during the callback.
        listeners.toList().forEach { it() }
    }

    @Synchronized
    fun isUnlocked(): Boolean = privateKey != null

    @Synchronized
    fun getPrivateKey(): PrivateKey? {
        // Every read of the key counts as activity.
        if (privateKey != null) scheduleAutoLock()  // reset timer
        return privateKey
    }

    /** Llamar desde cualquier interaccion del usuario para resetear el auto-lock timer. */
    @Synchronized
    fun touch() {
        if (privateKey != null) scheduleAutoLock()
    }

    private fun scheduleAutoLock() {
        // Cancelling first keeps at most one pending lock queued.
        handler.removeCallbacks(lockRunnable)
        handler.postDelayed(lockRunnable, AUTO_LOCK_MILLIS)
    }

    fun addLockListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeLockListener(listener: () -> Unit) {
        listeners.remove(listener)
    }
}
