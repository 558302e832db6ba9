package art.abior.android.data.e2ee

import java.security.PrivateKey

/**
 * Holds the unwrapped chat private key **in memory only** for the current
 * app session.
 *
 * Threading: the Volatile annotations make sure a read on any thread sees
 * the latest write without explicit locks.
 *
 * Owner check: [isUnlockedFor] only reports the key as unlocked when it was
 * set for the same user id, so a key unlocked for one account is never
 * handed out for another.
 */
object ChatKeySession {
    @Volatile internal var privateKey: PrivateKey? = null
    @Volatile private var ownerUserId: String? = null

    fun set(userId: String, key: PrivateKey) {
        // Owner id is written before the key, so a reader that sees the new key also sees its
        // owner; two separate fields can still be read mid-update.
        ownerUserId = userId
        privateKey = key
    }

    fun getPrivateKey(): PrivateKey? = privateKey

    fun getOwnerUserId(): String? = ownerUserId

    fun clear() {
        // Key is cleared first, so isUnlockedFor turns false before the owner id goes away.
        privateKey = null
        ownerUserId = null
    }

    /** True iff a private key is held AND it was unlocked for the given user id. */
    fun isUnlockedFor(userId: String?): Boolean =
        privateKey != null && ownerUserId != null && ownerUserId == userId
}
