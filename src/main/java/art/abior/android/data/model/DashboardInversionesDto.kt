/*
 * Holds the investment dashboard payload: KPIs, counts, the latest rounds, cases and partners,
 * availability and scope; every property has a default, so it can be built with no arguments.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The three recent-item lists take snake_case JSON keys through SerializedName, while the other
 * properties are read under their own names.
 */
data class DashboardInversionesDto(
    val kpis: InversionesKpisDto = InversionesKpisDto(),
    val conteos: InversionesConteosDto = InversionesConteosDto(),
    @SerializedName("ultimas_rondas")
    val ultimasRondas: List<InversionesRondaSummaryDto> = emptyList(),
    @SerializedName("ultimos_casos")
    val ultimosCasos: List<InversionesCasoSummaryDto> = emptyList(),
    @SerializedName("ultimos_socios")
    val ultimosSocios: List<InversionesSocioSummaryDto> = emptyList(),
    val disponibles: InversionesDisponiblesDto = InversionesDisponiblesDto(),
    val scope: InversionesScopeDto = InversionesScopeDto()
)
