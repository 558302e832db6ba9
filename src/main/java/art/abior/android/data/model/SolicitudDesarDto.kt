package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * DTO para solicitudes de desarrollo.
 */
data class SolicitudDesarDto(
    val id: String, // Obligatorio.
    val alias: String, // Obligatorio.
    @SerializedName("desc_breve")
    val descBreve: String? = null,
    val desc: String? = null, // Descripción
    
    // Datos del proceso
    @SerializedName("prompt_original")
    val promptOriginal: String? = null,
    val origen: String? = "chat",
    @SerializedName("origen_display")
    val origenDisplay: String? = null,
    @SerializedName("tipo_solicitado")
    val tipoSolicitado: String? = "mixto",
    @SerializedName("tipo_solicitado_display")
    val tipoSolicitadoDisplay: String? = null,
    
    // Usuarios
    val solicitante: String? = null,
    @SerializedName("solicitante_display")
    val solicitanteDisplay: String? = null,
    val responsable: String? = null,
    @SerializedName("responsable_display")
    val responsableDisplay: String? = null,
    
    val prioridad: String? = "media",
    @SerializedName("prioridad_display")
    val prioridadDisplay: String? = null,
    val status: String? = "en_proceso",
    @SerializedName("status_display")
    val statusDisplay: String? = null,
    
    @SerializedName("fecha_limite")
    val fechaLimite: String? = null,
    @SerializedName("notas_proceso")
    val notasProceso: String? = null,
    
    val emprendimiento: String? = null,
    
    // Auditoría
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("created_by")
    val createdBy: String? = null,
    @SerializedName("created_by_name")
    val createdByName: String? = null,
    
    // Relaciones
    @SerializedName("historias_usuario")
    val historiasUsuario: List<String>? = null,
    val artefacto: List<String>? = null,
    val arver: List<String>? = null,
    val estacion: List<String>? = null,
    
    // Alias de las relaciones
    @SerializedName("historias_usuario_aliases")
    val historiasUsuarioAliases: List<String>? = null,
    @SerializedName("artefacto_aliases")
    val artefactoAliases: List<String>? = null,
    @SerializedName("arver_aliases")
    val arverAliases: List<String>? = null,
    @SerializedName("estacion_aliases")
    val estacionAliases: List<String>? = null,
    @SerializedName("planes_generados_aliases")
    val planesGeneradosAliases: List<String>? = null,
    @SerializedName("quehaceres_generados_aliases")
    val quehaceresGeneradosAliases: List<String>? = null,
    @SerializedName("tareas_generados_aliases")
    val tareasGeneradosAliases: List<String>? = null
)
