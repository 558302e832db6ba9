package art.abior.android.data.api

import art.abior.android.data.model.RefreshRequest
import art.abior.android.data.model.RefreshResponse
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Refresh 401-ответов через single-flight + ротацию.
 *
 * 1. responseCount>=2 защищает от runaway при невалидном refresh.
 * 2. Single-flight: несколько 401 ждут synchronized.
 * 3. Под lock re-read access через [getAccess]; если отличается от 401'ного заголовка —
 *    уже ротировали, возвращаем request с новым access без повторного refresh.
 * 4. Иначе берём refresh через [getRefresh], шлём через [refreshApiProvider].
 * 5. Успех → updateTokens(access, refresh). 401 → clearTokens/logout. Сеть — null без логаута.
 */
class TokenAuthenticator(
    private val getAccess: suspend () -> String?,
    private val getRefresh: suspend () -> String?,
    private val updateTokens: suspend (access: String, refresh: String?) -> Unit,
    private val clearTokens: suspend () -> Unit,
    private val refreshApiProvider: () -> AbiorApi,
    private val log: AuthLog = AndroidAuthLog,
) : Authenticator {

    private val refreshLock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // OkHttp chains prior responses, so a count of 2 means the retried request also got 401;
        // returning null stops the retry loop.
        if (responseCount(response) >= 2) return null

        // Access из заголовка 401-ответа. Если под lock canonical access != header,
        // уже ротировали — retry с новым без повторного refresh.
        val header = response.request.header("Authorization")
            ?.removePrefix("Bearer ")?.trim()

        // One lock per authenticator, so concurrent 401s refresh once; later callers see the
        // rotated access here and retry with it instead of spending the refresh token again.
        synchronized(refreshLock) {
            // A failure reading the stored access is treated as null, which falls through to a
            // real refresh.
            val current = runCatching { runBlocking { getAccess() } }.getOrNull()
            if (!current.isNullOrBlank() && current != header) {
                log.d("refresh.skipped already_rotated")
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $current")
                    .build()
            }

            val refresh = runCatching { runBlocking { getRefresh() } }.getOrNull()
            if (refresh.isNullOrBlank()) return null

            // Only IOException is treated as transient here; the result is null without clearing
            // tokens, so the user stays logged in.
            val refreshCall = try {
                refreshApiProvider().refreshTokenSync(RefreshRequest(refresh)).execute()
            } catch (e: IOException) {
                log.w("refresh.transient io=${e.message}")
                return null
            }
            if (refreshCall.isSuccessful) {
                val body: RefreshResponse = refreshCall.body() ?: return null
                // The response's refresh may be null; updateTokens receives it as is.
                runBlocking { updateTokens(body.access, body.refresh) }
                log.d("refresh.success rotated=${body.refresh != null}")
                return response.request.newBuilder()
                    .header("Authorization", "Bearer ${body.access}")
                    .build()
            }
            when (refreshCall.code()) {
                401 -> {
                    log.w("refresh.blacklisted code=401 logout")
                    // Only a 401 from the refresh endpoint clears tokens; any other error code
                    // keeps them for a later attempt.
                    runBlocking { clearTokens() }
                }
                else -> log.w("refresh.transient code=${refreshCall.code()}")
            }
        }
        return null
    }

    /**
     * Starts at 1 for the current response, so a first 401 counts as 1.
     */
    private fun responseCount(response: Response): Int {
        var result = 1
        var prior = response.priorResponse
        while (prior != null) {
            result++
            prior = prior.priorResponse
        }
        return result
    }
}
