package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of a secondary-market sale offer (inversiones/ofertas-venta-accion/).
 */
data class CrearOfertaRequest(
    @SerializedName("accion") val idAccion: String,
    @SerializedName("socio_vendedor") val idSocioVendedor: String,
    @SerializedName("cantidad_ofrecida") val cantidad: Double,
    @SerializedName("precio_por_accion") val precioUnitario: Double,
    @SerializedName("fecha_creacion") val fechaCreacion: String,
    @SerializedName("fecha_vencimiento") val vencimiento: String,
)
