/*
 * Describes a device model read from JSON through Gson: its identity, driver key, sensor and
 * actuator templates, command templates, setup text and firmware template.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The template fields stay untyped maps and lists, so Gson turns JSON numbers inside them into
 * Double, and callers must cast each entry themselves.
 */
data class DispModeloDto(
    val id: String,
    val alias: String? = null,
    @SerializedName("disp_modelo_ref") val dispModeloRef: String? = null,
    @SerializedName("desc_breve") val descBreve: String? = null,
    val desc: String? = null,
    val emprendimiento: String? = null,
    @SerializedName("driver_key") val driverKey: String = "mqtt_native",
    @SerializedName("sensors_template") val sensorsTemplate: List<Map<String, Any>>? = null,
    @SerializedName("actuadores_template") val actuadoresTemplate: List<Map<String, Any>>? = null,
    @SerializedName("comando_templates") val comandoTemplates: Map<String, Any>? = null,
    @SerializedName("setup_instructions") val setupInstructions: String? = null,
    @SerializedName("firmware_template") val firmwareTemplate: String? = null,
    @SerializedName("is_public") val isPublic: Boolean = false,
)
