package art.abior.android.ui.credacs

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import javax.crypto.BadPaddingException

/**
 * Returns the raw Retrofit Response, so callers must check isSuccessful and body themselves.
 */
suspend fun fetchCredacCipher(credacId: String): Response<CredacCipherDto> =
    ApiClient.api.getCredacCipher(credacId)

/** Passkey aislado tal como esta tecleado. */
internal fun readPasskeyAislado(passkeyAislado: MutableState<String>): String = passkeyAislado.value

internal fun setMyPendingRequest(
    myPendingRequest: MutableState<CredacAccessRequestDto?>,
    value: CredacAccessRequestDto?,
) {
    myPendingRequest.value = value
}

/**
 * Descifra un credac aislado con la passkey tecleada: pide el cipher, deriva la llave con su
 * kdf_salt / kdf_iterations y deja los campos en claro en [unlockedFields]. Los errores quedan en
 * [error]; loading se baja en todos los caminos.
 */
internal fun unlockAislado(
    scope: CoroutineScope,
    passkeyAislado: MutableState<String>,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    credac: CredacDto,
    unlockedFields: MutableState<Map<String, String>>,
) {
    loading.value = true
    error.value = ""
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) { fetchCredacCipher(credac.id) }
            val cipherDto = resp.body()
            if (!resp.isSuccessful || cipherDto == null) {
                error.value = "Error cargando cipher (${resp.code()})."
                return@launch
            }
            val saltB64 = cipherDto.kdfSalt
            val iter = cipherDto.kdfIterations
            if (saltB64 == null || iter == null) {
                error.value = "Este credac no tiene kdf_salt (¿no es aislado?)."
                return@launch
            }
            unlockedFields.value = withContext(Dispatchers.Default) {
                decryptIsolatedPlaintexts(cipherDto, saltB64, iter, passkeyAislado)
            }
        } catch (e: BadPaddingException) {
            error.value = "Passkey incorrecta."
        } catch (e: Exception) {
            error.value = "Error: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            loading.value = false
        }
    }
}

/**
 * Recarga mis solicitudes de acceso a este credac: la pendiente, y la rechazada que bloquea
 * solicitudes futuras. Un fallo deja los valores anteriores.
 */
internal fun refreshMyAccessRequests(
    scope: CoroutineScope,
    credac: CredacDto,
    myPendingRequest: MutableState<CredacAccessRequestDto?>,
    myRejectedBlocked: MutableState<CredacAccessRequestDto?>,
) {
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) { listMyAccessRequests(credac) }
            if (resp.isSuccessful) {
                val mine = resp.body()?.results.orEmpty()
                myPendingRequest.value = mine.firstOrNull { it.status == "pending" }
                myRejectedBlocked.value = mine.firstOrNull { it.blockFutureRequests }
            }
        } catch (_: Exception) {}
    }
}
