/*
 * Renders one outlined text field for entering a numeric one-time code, with the value held by the
 * caller. Each edit is filtered to digits and cut to length, then sent back through onValueChange.
 * When the cleaned text reaches length, onComplete is also called. On first composition the field
 * can request focus.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun OtpInput(
    value: String,
    onValueChange: (String) -> Unit,
    onComplete: (String) -> Unit = {},
    length: Int = 6,
    enabled: Boolean = true,
    autoFocus: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same requester survives recompositions; it is attached to the field
    // through the focusRequester modifier below.
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the field enters composition; a later change to
    // autoFocus does not rerun it.
    LaunchedEffect(Unit) {
        if (autoFocus) {
            // request focus on this field when shown
            try {
                focusRequester.requestFocus()
            } catch (_: Exception) {
                // ignore if not allowed
            }
        }
    }

    val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done)

    val textStyle = TextStyle(
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 12.sp,
        textAlign = TextAlign.Center
    )

    // Pasting "12-34 567" with length 6 keeps "123456"; onValueChange receives it, then onComplete
    // does.
    OutlinedTextField(
        value = value,
        onValueChange = { newValue ->
            val digitsOnly = newValue.filter { it.isDigit() }.take(length)
            onValueChange(digitsOnly)
            if (digitsOnly.length == length) {
                // Fires on every change that leaves exactly length digits, so it can run more than
                // once for the same code.
                onComplete(digitsOnly)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .focusRequester(focusRequester),
        enabled = enabled,
        textStyle = textStyle,
        placeholder = { Text("000000") },
        keyboardOptions = keyboardOptions,
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors()
    )
}
