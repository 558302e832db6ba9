/*
 * Builds and caches one Retrofit AbiorApi whose OkHttp client adds a bearer token and a session id
 * to each request, logs traffic, caches responses on disk and refreshes tokens when the server
 * rejects them. init supplies the token store and context, and must run before the first getApi
 * call, because the client is built once and reused. Token refresh goes through a second cached
 * AbiorApi with no auth handling. wsUrl derives a websocket address from the same base URL.
 */
package art.abior.android.data.api

import android.content.Context
import art.abior.android.BuildConfig
import art.abior.android.data.local.SessionStore
import art.abior.android.data.local.TokenStore
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    val BASE_URL = BuildConfig.API_BASE_URL.removeSuffix("/") + "/api/"
    private val WS_BASE = BuildConfig.API_BASE_URL.removeSuffix("/").replaceFirst("http", "ws")

    /**
     * Built lazily by getApi and never reset, so later init calls do not change an already built
     * client.
     */
    private var client: AbiorApi? = null
    val api: AbiorApi @JvmName("api") get() = getApi()
    private var refreshApi: AbiorApi? = null
    private var tokenStore: TokenStore? = null
    private var appContext: Context? = null

    fun init(store: TokenStore, context: Context) {
        tokenStore = store
        appContext = context.applicationContext
    }

    fun getApi(): AbiorApi {
        if (client == null) {
            val store = tokenStore
            val builder = OkHttpClient.Builder()
                .addInterceptor(SafeNetworkInterceptor())
            // The 10 MiB disk cache is added only when init has supplied a context.
            appContext?.let { ctx ->
                builder.cache(Cache(File(ctx.cacheDir, "http_cache"), 10L * 1024 * 1024))
            }
            // Interceptors run in the order added, so the logger sees the Authorization and
            // session headers, with Authorization redacted.
            builder
                .addInterceptor(authInterceptor())
                .addInterceptor(sessionIdInterceptor())
                .addInterceptor(HttpLoggingInterceptor().apply {
                    redactHeader("Authorization")
                    level = if (BuildConfig.DEBUG) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.BASIC
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // With no store, no authenticator is set and rejected requests are not retried with
            // refreshed tokens.
            if (store != null) {
                builder.authenticator(
                    TokenAuthenticator(
                        getAccess = { store.getAccessTokenOnce() },
                        getRefresh = { store.getRefreshTokenOnce() },
                        updateTokens = { access, refresh -> store.updateTokens(access, refresh) },
                        clearTokens = { store.clear() },
                        refreshApiProvider = { buildRefreshApi() }
                    )
                )
            }

            client = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AbiorApi::class.java)
        }
        return client!!
    }

    /** A dedicated plain client for token refresh, without authenticator or auth interceptors. */
    private fun buildRefreshApi(): AbiorApi {
        // This client has no authenticator, so a rejected refresh call does not re-enter
        // TokenAuthenticator.
        if (refreshApi == null) {
            val client = OkHttpClient.Builder()
                .addInterceptor(SafeNetworkInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            refreshApi = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AbiorApi::class.java)
        }
        return refreshApi!!
    }

    suspend fun getTokenOnce(): String? = tokenStore?.getAccessTokenOnce()

    fun wsUrl(roomName: String, token: String) =
        "$WS_BASE/ws/chat/drawer/$roomName?token=$token"

    private fun authInterceptor(): Interceptor = Interceptor { chain ->
        val token = runBlocking { tokenStore?.getAccessTokenOnce() }
        val request = if (!token.isNullOrBlank()) {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }
        chain.proceed(request)
    }

    private fun sessionIdInterceptor(): Interceptor = Interceptor { chain ->
        val ctx = appContext
        // Without a context the id is empty and neither header is added. Otherwise the same id is
        // sent as both session and device id.
        val sid = if (ctx != null) runBlocking { SessionStore.getOrCreate(ctx) } else ""
        val request = if (sid.isNotBlank()) {
            chain.request().newBuilder()
                .header("X-Session-Id", sid)
                .header("X-Device-Id", sid)
                .build()
        } else {
            chain.request()
        }
        chain.proceed(request)
    }
}
