package art.abior.android.ui.shared

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.GafeteDto
import art.abior.android.ui.theme.Abior

// Dynamic field helpers of the model form screen: the small callbacks and composable
// lambdas that toggle the picker, forward changes, and render labels, captions and
// the image picker button.

private fun isPickerShown(showPicker: MutableState<Boolean>): Boolean {
    // The picker's visibility lives in the caller's MutableState, so reads and writes recompose
    // whoever observes it.
    return showPicker.value
}

private fun setPickerShown(showPicker: MutableState<Boolean>, shown: Boolean) {
    showPicker.value = shown
}

fun openGafetePicker(showPicker: MutableState<Boolean>) {
    setPickerShown(showPicker, true)
}

@Composable
fun RowScope.gafetePickerButtonContent(currentLabel: String) {
    Text(
        text = currentLabel,
        color = Abior.textSecondary
    )
}

fun clearGafete(onChange: (Any?) -> Unit) {
    // Null clears the field through the same onChange path used for a selection, so consumers must
    // accept null as "no gafete".
    onChange(null)
}

fun selectGafete(
    onChange: (Any?) -> Unit,
    showPicker: MutableState<Boolean>,
    g: GafeteDto
) {
    // Stores only the id, not the GafeteDto, so the form value stays a plain identifier. The
    // picker then closes in the same step.
    onChange(g.id)
    setPickerShown(showPicker, false)
}

fun dismissGafetePicker(showPicker: MutableState<Boolean>) {
    setPickerShown(showPicker, false)
}

fun onListChanged(onChange: (Any?) -> Unit, newList: List<*>) {
    onChange(newList)
}

fun onCheckedChanged(onChange: (Any?) -> Unit, value: Boolean) {
    onChange(value)
}

@Composable
fun firstFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun firstFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}

@Composable
fun secondFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun secondFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}

// Only a picked image is forwarded; a cancelled pick leaves the value unchanged.
fun onImagePicked(onChange: (Any?) -> Unit, uri: Uri?) {
    if (uri != null) {
        onChange(uri)
    }
}

fun pickImage(picker: ManagedActivityResultLauncher<String, *>) {
    // Passes a MIME pattern, so the launcher's input type must be String; this matches the
    // GetContent contract, which lets the user pick any image type.
    picker.launch("image/*")
}

@Composable
fun RowScope.imagePickerButtonContent(value: Any?) {
    Icon(
        Icons.Outlined.Image,
        null,
        tint = Abior.accentPrimary
    )
    val modifier = Modifier
    Spacer(modifier.width(8.dp))
    // The label reads "selected" only when the value is a Uri. Any other value, including null or
    // a stored non-Uri value, shows the prompt text.
    Text(
        text = if (value is Uri) "Imagen seleccionada" else "Elegir imagen",
        color = Abior.textSecondary
    )
}

@Composable
fun thirdFieldLabel(labelText: String) {
    Text(text = labelText)
}

@Composable
fun thirdFieldHint(text: String) {
    Text(
        text = text,
        fontSize = 10.sp
    )
}
