package art.abior.android.ui.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notes
import androidx.compose.ui.graphics.vector.ImageVector
import art.abior.android.data.api.ApiClient

/**
 * Definition of a single field to render in the generic detail screen.
 */
internal data class FieldDef(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val multiline: Boolean = false,
    val numeric: Boolean = false,
    val decimal: Boolean = false,
    val boolean: Boolean = false,
    /** When set, the value is a FK id and must be resolved via a GET to the given endpoint. */
    val fkEndpoint: String? = null,
    /** Field within the resolved object used as display label (default: "alias"). */
    val fkLabelKey: String = "alias",
    /** To-one choices (value → label) shown as a dropdown when editing. */
    val choices: List<Pair<String, String>>? = null,
    /** Plain-language help shown below the field. */
    val helpText: String? = null,
    /** Date-only value. */
    val date: Boolean = false,
    /** Full date and time value. */
    val datetime: Boolean = false,
)

/** Endpoint de la API (sin barras) de un model key: creación, detalle o eliminación. */
internal fun modelEndpoint(modelType: String): String =
    MODEL_ENDPOINTS[modelType] ?: modelApiPaths[modelType] ?: resolveDeleteEndpoint(modelType)

/**
 * Campos editables del modelo, leídos del schema del backend (`<endpoint>/schema/`), el mismo que
 * usa ModelFormScreen. Lista vacía si el schema no carga.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun getFieldDefs(modelType: String): List<FieldDef> {
    val resp = ApiClient.api.getSchema("${apiBaseUrl()}/${modelEndpoint(modelType)}/schema/")
    if (!resp.isSuccessful) return emptyList()
    val fields = (resp.body()?.get("fields") as? List<Map<String, Any?>>).orEmpty()
    return fields.filter { it["read_only"] != true && it["name"] is String }.map { f ->
        val type = f["type"] as? String ?: "char"
        FieldDef(
            key = f["name"] as String,
            label = f["label"] as? String ?: f["name"] as String,
            icon = Icons.Outlined.Notes,
            multiline = type == "text",
            numeric = type == "int",
            decimal = type == "float" || type == "decimal",
            boolean = type == "bool",
            fkEndpoint = if (type == "fk") f["related_endpoint"] as? String else null,
            fkLabelKey = f["related_label_field"] as? String ?: "alias",
            choices = (f["choices"] as? List<Map<String, Any?>>)?.map {
                (it["value"]?.toString() ?: "") to (it["label"]?.toString() ?: "")
            },
            helpText = f["help_text"] as? String,
            date = type == "date",
            datetime = type == "datetime",
        )
    }
}
