/*
 * Posts a single survey answer, given as a map, as the body of a request to the responses
 * endpoint.
 */
package art.abior.android.ui.marketing.estudios

import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient

internal suspend fun postRespuesta(item: Map<String, Any?>) {
    ApiClient.api.postByUrl("${BuildConfig.API_BASE_URL}/api/marketing/respuestas-encuesta/", item as Map<String, Any>)
}
