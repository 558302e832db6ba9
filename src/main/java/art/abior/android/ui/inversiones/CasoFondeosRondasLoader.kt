/*
 * Loads contributions for every round id concurrently, one IO coroutine per id, and stores each
 * id's list in the shared map. coroutineScope suspends until all requests finish. The map is
 * written only after awaitAll, from the calling coroutine rather than the IO threads. Entries for
 * ids not in rondaIds are left untouched, and a duplicate id is fetched twice, with the later
 * result kept.
 */
package art.abior.android.ui.inversiones

import art.abior.android.data.api.AbiorApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class CasoFondeosRondasLoader(
    private val rondaIds: List<String>,
    private val api: AbiorApi,
    private val cache: String,
    private val map: MutableMap<String, List<Map<String, Any?>>>,
) {
    // Precargar aportaciones de todas las rondas en paralelo
    suspend operator fun invoke() {
        kotlinx.coroutines.coroutineScope {
            rondaIds.map { rid ->
                async(Dispatchers.IO) {
                    // An error status, a null body or a thrown exception gives that round an empty
                    // list instead of failing the batch, so each requested id still receives an
                    // entry.
                    try {
                        val r = api.getAportacionesByRonda(rid, cacheControl = cache)
                        // Each DTO becomes a map whose keys include socio, monto, fecha and ref,
                        // which the contribution list reads.
                        rid to (if (r.isSuccessful) {
                            (r.body()?.results ?: emptyList()).map { dto ->
                                mapOf<String, Any?>(
                                    "id" to dto.id, "socio" to dto.socio, "monto" to dto.monto,
                                    "descripcion" to dto.descripcion, "fecha" to dto.fecha,
                                    "ref" to dto.ref, "folio" to dto.folio, "ronda" to dto.ronda,
                                )
                            }
                        } else emptyList())
                    } catch (_: Exception) { rid to emptyList<Map<String, Any?>>() }
                }
            }.awaitAll().forEach { (rid, aps) -> map[rid] = aps }
        }
    }

}
