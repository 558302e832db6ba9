/*
 * Holds the immutable description of one create-form field: key, label and icon, boolean flags for
 * the input kind, and an optional foreign-key endpoint, string-pair choices, help text and
 * default.
 */
package art.abior.android.ui.shared

import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.Pair

data class CreateFieldDef(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val multiline: Boolean = false,
    val numeric: Boolean = false,
    val decimal: Boolean = false,
    val boolean: Boolean = false,
    val fkEndpoint: String? = null,
    val fkLabelKey: String = "alias",
    val choices: List<Pair<String, String>>? = null,
    val helpText: String? = null,
    val defaultValue: String? = null,
    val date: Boolean = false,
    val datetime: Boolean = false,
)
