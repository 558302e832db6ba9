/*
 * Holds one blog record decoded from JSON with Gson. Each @SerializedName annotation maps a
 * snake_case key, such as cover_image_url, onto a camelCase property.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id has no default. The other properties fall back to an empty string, null, true, zero, or
 * the hex colour "#3b82f6".
 */
data class BlogDto(
    val id: String,
    val alias: String = "",
    val slug: String = "",
    @SerializedName("desc_breve") val descBreve: String = "",
    val desc: String = "",
    @SerializedName("cover_image") val coverImage: String? = null,
    @SerializedName("cover_image_url") val coverImageUrl: String? = null,
    @SerializedName("theme_color") val themeColor: String = "#3b82f6",
    val activo: Boolean = true,
    val entidad: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("emprendimiento_alias") val emprendimientoAlias: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("articulos_count") val articulosCount: Int = 0,
    @SerializedName("suscripciones_count") val suscripcionesCount: Int = 0,
)
