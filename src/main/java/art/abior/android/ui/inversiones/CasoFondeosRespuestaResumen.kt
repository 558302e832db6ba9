/*
 * Wraps a single call: invoking it fetches the investment summary for casoId through AbiorApi. It
 * returns the Retrofit Response unchecked.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import retrofit2.Response

private class CasoFondeosRespuestaResumen(
    private val api: AbiorApi,
    private val casoId: String,
) {
    // Resumen financiero del caso
    suspend operator fun invoke(): Response<Map<String, Any>> =
        api.getCasoInversionResumen(casoId)

}
