/*
 * IOExceptions pass through untouched. Any other RuntimeException is wrapped with the original
 * kept as cause, and the message is the original's or, when that is null, its simple class name.
 */
package art.abior.android.data.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * First interceptor of every client: a failure below it that is not an IOException (a refused
 * permission, a broken URL) reaches the caller as an IOException, the failure its calls catch.
 */
class SafeNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: IOException) {
        throw e
    } catch (e: RuntimeException) {
        throw IOException(e.message ?: e.javaClass.simpleName, e)
    }
}
