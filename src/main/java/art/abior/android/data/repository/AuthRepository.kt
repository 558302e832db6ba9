/*
 * Turns the authentication API calls into Result values and saves tokens to the TokenStore
 * whenever a call yields them. A 2FA-aware login returns either tokens or a challenge id; that id
 * then goes to verify2faLogin, which saves the tokens, while resend2faCode can ask for a new code
 * on the same challenge. Exceptions thrown inside each call are caught and returned as failures.
 */
package art.abior.android.data.repository

import android.os.Build

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.AuthTokens
import art.abior.android.data.model.LoginRequest
import art.abior.android.data.model.TwoFactorResendRequest
import art.abior.android.data.model.TwoFactorVerifyRequest

class AuthRepository(private val tokenStore: TokenStore) {
    /**
     * Reads ApiClient.api again on every access instead of keeping its own reference.
     */
    private val api: AbiorApi
        get() = ApiClient.api

    suspend fun login2faAware(email: String, password: String): Result<LoginOutcome> { return try {
        val response = api.login2faAware(LoginRequest(email, password))
        if (!response.isSuccessful) {
            return Result.failure(Exception("Credenciales invalidas"))
        }
        // A missing body throws here, and the catch below turns that into a failure.
        val body = response.body()!!
        val cid = body.challengeId
        // The challenge takes priority over any tokens in the same body; if requires2fa is set
        // without a challenge id, the token check below runs instead. A missing expiry falls back
        // to 300.
        if (body.requires2fa && cid != null) {
            return Result.success(LoginOutcome.Requires2fa(cid, body.expiresIn ?: 300))
        }
        // Tokens are saved only when both are non-blank; otherwise nothing is stored and the call
        // fails.
        if (!body.access.isNullOrBlank() && !body.refresh.isNullOrBlank()) {
            val tokens = AuthTokens(body.access, body.refresh)
            tokenStore.save(tokens)
            return Result.success(LoginOutcome.Tokens(tokens))
        }
        Result.failure(Exception("Respuesta inesperada del servidor"))
    } catch (e: Exception) {
        Result.failure(e)
    } }

    suspend fun verify2faLogin(
        challengeId: String,
        code: String,
        rememberDevice: Boolean,
    ): Result<AuthTokens> { return try {
        // The device name is built from the model and OS release and cut to 128 characters.
        val resp = api.verify2faLogin(
            TwoFactorVerifyRequest(
                challengeId = challengeId,
                code = code,
                rememberDevice = rememberDevice,
                deviceName = "${Build.MODEL} - Android ${Build.VERSION.RELEASE}".take(128),
            ),
        )
        if (!resp.isSuccessful) {
            val err = resp.errorBody()?.string().orEmpty()
            // Status 410 or 429 decides the message before the error body is checked;
            // "invalid_code" only needs to appear somewhere in the raw body text.
            val msg = when {
                resp.code() == 410 -> "El codigo expiro. Pide uno nuevo."
                resp.code() == 429 -> "Demasiados intentos. Espera unos segundos."
                err.contains("invalid_code") -> "Codigo invalido."
                else -> "No se pudo verificar el codigo."
            }
            return Result.failure(Exception(msg))
        }
        val tokens = resp.body()!!
        tokenStore.save(tokens)
        Result.success(tokens)
    } catch (e: Exception) {
        Result.failure(e)
    } }

    suspend fun resend2faCode(challengeId: String): Result<Unit> { return try {
        val resp = api.resend2faCode(TwoFactorResendRequest(challengeId))
        if (!resp.isSuccessful) {
            return Result.failure(Exception("No se pudo reenviar"))
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    } }

    /** Login sin 2FA. */
    suspend fun login(email: String, password: String): Result<AuthTokens> { return try {
        val response = api.login(LoginRequest(email, password))
        if (!response.isSuccessful) {
            return Result.failure(Exception("Credenciales invalidas"))
        }
        val tokens = response.body()!!
        tokenStore.save(tokens)
        Result.success(tokens)
    } catch (e: Exception) {
        Result.failure(e)
    } }

    /**
     * Only the locally stored tokens are cleared; no request is sent.
     */
    suspend fun logout() { tokenStore.clear() }
}
