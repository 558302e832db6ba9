package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO - Curso.
 */
data class CursoDto(
    val id: String,
    val name: String,

    @SerializedName("desc_breve") val descBreve: String? = "",

    val desc: String? = "",

    val status: String? = "borrador",

    @SerializedName("passing_score") val passingScore: Int = 70,

    @SerializedName("max_intentos") val maxIntentos: Int = 3,

    @SerializedName("duracion_horas_estimada") val duracionHorasEstimada: Int = 0,

    @SerializedName("puntos_recompensa") val puntosRecompensa: Int = 0,

    @SerializedName("recompensa_tipo") val recompensaTipo: String = "ninguna",

    @SerializedName("recompensa_nivel_permiso") val recompensaNivelPermiso: String? = "",

    @SerializedName("recompensa_rol_gafete") val recompensaRolGafete: String? = "",

    val emprendimiento: String? = null
)
