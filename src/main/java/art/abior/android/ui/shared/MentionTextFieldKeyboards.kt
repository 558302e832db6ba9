/*
 * Two shared KeyboardOptions presets that both capitalize sentences and use a text keyboard.
 * singleLineDone shows a Done action key, while multiLine keeps the default IME action.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

object MentionTextFieldKeyboards {
    val singleLineDone = KeyboardOptions(
        capitalization = KeyboardCapitalization.Sentences,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done
    )
    val multiLine = KeyboardOptions(
        capitalization = KeyboardCapitalization.Sentences,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Default
    )
}
