/*
 * Registers a JCA provider named AndroidKeyStore whose two services share one process-wide map.
 * AesGenerator writes each key it makes into the map under its spec's alias, and Store answers
 * lookups, alias listings, size and deletes from that same map, so a key made through KeyGenerator
 * is later found through KeyStore. install must run before any code asks for that provider.
 * Nothing reaches disk: keys last only as long as the loaded object.
 */
package art.abior.android

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's "AndroidKeyStore" is not in Robolectric, and EncryptedSharedPreferences (the chat
 * key's local store) needs it: this provider keeps its AES keys in memory under their aliases.
 */
object TestKeyStore {
    /**
     * Written by AesGenerator and read or changed by every Store instance; the synchronized
     * wrapper makes each single get, put or remove atomic.
     */
    private val keys = Collections.synchronizedMap(mutableMapOf<String, Key>())

    fun install() {
        // A provider of this name that is already registered ends the call, so repeated calls add
        // only one provider.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", 1.0, "in-memory Android keystore for tests") {
            init {
                // Services are given by class name, so the JCA builds Store and AesGenerator by
                // reflection; they need public no-argument constructors.
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                put("KeyGenerator.AES", AesGenerator::class.java.name)
            }
        })
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an alias with no entry gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation time is recorded; each call returns the current time.
         */
        override fun engineGetCreationDate(alias: String): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        /**
         * Only Key objects can be stored: raw-byte and certificate entries throw
         * UnsupportedOperationException.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The key set is copied to a list first, so the enumeration is a snapshot unaffected by
         * later puts or deletes.
         */
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Both do nothing, so KeyStore.load(null) succeeds and the map stays the only storage.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGenerator : KeyGeneratorSpi() {
        /**
         * Set only by the AlgorithmParameterSpec form of init; the other two init forms leave it
         * unchanged.
         */
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) {}
        /**
         * A null spec or any other spec type makes the cast throw.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineGenerateKey(): SecretKey {
            // Calling generateKey before the spec init fails here with a NullPointerException.
            val s = spec!!
            // The key material comes from the JDK's SunJCE AES generator at the spec's key size.
            // The spec's other settings and the SecureRandom are not used.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(s.keySize) }.generateKey()
            // A later key for the same alias replaces this one.
            keys[s.keystoreAlias] = key
            return key
        }
    }
}
