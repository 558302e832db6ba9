package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Snapshot agregado de analíticas del blog: KPIs, top artículos y vistas por día.
 */
data class BlogAnaliticasDto(
    @SerializedName("views_total") val viewsTotal: Int = 0,
    /** Vistas de los últimos 30 días. */
    @SerializedName("views_30d") val views30d: Int = 0,
    @SerializedName("views_por_dia") val viewsPorDia: List<BlogAnaliticasViewBucket> = emptyList(),
    @SerializedName("top_articulos") val topArticulos: List<BlogAnaliticasTopArticulo> = emptyList(),
    @SerializedName("suscripciones_total") val suscripcionesTotal: Int = 0,
    /** Suscripciones de los últimos 30 días. */
    @SerializedName("suscripciones_30d") val suscripciones30d: Int = 0,
    @SerializedName("comentarios_total") val comentariosTotal: Int = 0,
    @SerializedName("comentarios_pendientes") val comentariosPendientes: Int = 0,
    @SerializedName("reacciones_total") val reaccionesTotal: Int = 0,
    /** Mapa tipo de reacción → conteo. */
    @SerializedName("reacciones_por_tipo") val reaccionesPorTipo: Map<String, Int> = emptyMap(),
    @SerializedName("generated_at") val generatedAt: String = "",
)
