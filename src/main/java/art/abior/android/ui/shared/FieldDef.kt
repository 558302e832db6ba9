package art.abior.android.ui.shared

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Definition of a single field to render in the generic detail screen.
 */
private data class FieldDef(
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
