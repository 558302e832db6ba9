/*
 * Holds four activity counts read from snake_case JSON keys, each an Int with a constructor
 * default of zero.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class InversionesConteosDto(
    @SerializedName("rondas_activas") val rondasActivas: Int = 0,
    @SerializedName("casos_activos") val casosActivos: Int = 0,
    @SerializedName("socios_count") val sociosCount: Int = 0,
    @SerializedName("compromisos_activos") val compromisosActivos: Int = 0,
)
