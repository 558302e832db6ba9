package art.abior.android.crypto

import art.abior.android.data.CredacSession
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.UserKeypairDto
import java.security.PublicKey
import javax.crypto.BadPaddingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Orquesta el ciclo de vida del keypair RSA del usuario:
 *
 *   setup()  -- primera vez (genera keypair + master packkey + sube a server)
 *   unlock() -- sesiones siguientes (descarga keypair encriptado, lo descifra)
 *
 * IMPORTANTE: la master packkey NUNCA se almacena ni se envia al server.
 * Solo el salt y el conteo de iteraciones se sincronizan (no son secretos).
 */
object MasterKeyManager {

    /** Resultado tipado de las operaciones. */
    sealed class Result<out T> {
        data class Success<T>(val value: T) : Result<T>()
        data class Error(val message: String) : Result<Nothing>()
    }

    /**
     * Indica si este usuario ya tiene un keypair registrado en el server.
     * Usa para decidir si mostrar "crear master packkey" o "ingresar".
     */
    suspend fun hasKeypair(): Boolean = withContext(Dispatchers.IO) {
        try {
            val resp = ApiClient.api.getUserKeypairMe()
            // Any non-success status, including server errors, is read as "no keypair", and so is
            // a network exception.
            resp.isSuccessful
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Setup inicial: genera keypair, deriva master key, sube el keypair
     * encriptado al servidor y deja la private key desencriptada en memoria.
     *
     * Esta es la primera vez que el usuario abre CREDAC en este dispositivo.
     */
    suspend fun setup(masterPackkey: CharArray): Result<Unit> = withContext(Dispatchers.Default) {
        var masterKey: ByteArray? = null
        var privBytes: ByteArray? = null
        try {
            // 1. Generar keypair RSA
            val keypair = RsaKeypair.generate()
            val pubBytes = RsaKeypair.publicKeyToBytes(keypair.public)
            privBytes = RsaKeypair.privateKeyToBytes(keypair.private)

            // 2. Derivar master key desde la packkey + salt fresco
            val salt = MasterKey.newSalt()
            // The iteration count here must match kdfIterations in the DTO below; unlock derives
            // with the server value, so a mismatch makes every later unlock fail.
            masterKey = MasterKey.derive(masterPackkey, salt, 600000)

            // 3. Encriptar la private key con la master key
            val encryptedPriv = MasterKey.encryptWithMasterKey(privBytes, masterKey)

            // 4. Subir al backend
            val dto = UserKeypairDto(
                publicKey = RsaKeypair.toBase64(pubBytes),
                encryptedPrivateKey = RsaKeypair.toBase64(encryptedPriv),
                kdfSalt = RsaKeypair.toBase64(salt),
                kdfIterations = 600000,
                kdfAlgorithm = "PBKDF2-SHA256"
            )
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.setupUserKeypair(dto)
            }
            if (!resp.isSuccessful) {
                // Returning here still runs the finally block, so buffers are wiped on HTTP errors
                // too.
                return@withContext Result.Error("HTTP ${resp.code()} al hacer setup del keypair.")
            }

            // 5. Mantener la private key en memoria via CredacSession
            CredacSession.unlock(keypair.private)
            Result.Success(Unit)
        } catch (e: Exception) {
            // Falls back to the exception class name when the message is null, so the error text
            // is never empty.
            Result.Error("Error en setup: ${e.message ?: e.javaClass.simpleName}")
        } finally {
            // Only the derived key and the encoded private key bytes are zeroed; the PrivateKey
            // object itself stays alive in the session.
            masterKey?.let { MasterKey.secureZero(it) }
            privBytes?.let { MasterKey.secureZero(it) }
            // CRITICO: limpiar la packkey tras el uso
            MasterKey.secureZero(masterPackkey)
        }
    }

    /**
     * Desbloqueo en sesiones siguientes: descarga el keypair encriptado del
     * servidor, lo desencripta con la master key derivada de la packkey.
     *
     * En caso de packkey incorrecta, AESGCM lanza BadPaddingException (tag
     * mismatch). No es recuperable; reportar error al usuario.
     */
    suspend fun unlock(masterPackkey: CharArray): Result<Unit> = withContext(Dispatchers.Default) {
        var masterKey: ByteArray? = null
        var privBytes: ByteArray? = null
        try {
            // 1. Descargar keypair del backend
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getUserKeypairMe()
            }
            if (!resp.isSuccessful) {
                // A 404 means no keypair was ever uploaded; any other failure code is reported as
                // is.
                return@withContext Result.Error(
                    if (resp.code() == 404) "No has hecho setup todavia. Crea tu master key primero."
                    else "HTTP ${resp.code()} al obtener tu keypair."
                )
            }
            val dto = resp.body() ?: return@withContext Result.Error("Respuesta vacia.")

            // 2. Derivar master key desde packkey + salt server
            val salt = RsaKeypair.fromBase64(dto.kdfSalt)
            // Salt and iteration count come from the server record, so the same packkey yields the
            // same key that setup derived.
            masterKey = MasterKey.derive(masterPackkey, salt, dto.kdfIterations)

            // 3. Desencriptar la private key
            val encryptedPriv = RsaKeypair.fromBase64(dto.encryptedPrivateKey)
            privBytes = MasterKey.decryptWithMasterKey(encryptedPriv, masterKey)
            val privKey = RsaKeypair.privateKeyFromBytes(privBytes)

            // 4. Mantener en memoria
            CredacSession.unlock(privKey)
            Result.Success(Unit)
        } catch (e: BadPaddingException) {
            Result.Error("Master packkey incorrecta.")
        } catch (e: Exception) {
            Result.Error("Error en unlock: ${e.message ?: e.javaClass.simpleName}")
        } finally {
            masterKey?.let { MasterKey.secureZero(it) }
            privBytes?.let { MasterKey.secureZero(it) }
            // As in setup, the packkey is zeroed even when the download fails before it is used.
            MasterKey.secureZero(masterPackkey)
        }
    }

    /**
     * Devuelve la public key del current user (descargada del backend).
     * Util para enviarla al destinatario cuando se quiere compartir algo.
     */
    suspend fun getMyPublicKey(): PublicKey? = withContext(Dispatchers.IO) {
        try {
            val resp = ApiClient.api.getUserKeypairMe()
            // Returns null instead of an error, so callers cannot tell a missing keypair from a
            // network failure.
            if (!resp.isSuccessful) return@withContext null
            val dto = resp.body() ?: return@withContext null
            RsaKeypair.publicKeyFromBytes(RsaKeypair.fromBase64(dto.publicKey))
        } catch (e: Exception) {
            null
        }
    }
}
