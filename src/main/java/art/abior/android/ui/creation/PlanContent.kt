/*
 * Renders a stateless form for a plan's short and detailed descriptions. The caller owns both
 * strings and receives every accepted edit through the matching callback, so each field shows only
 * what the caller passes back. The whole column scrolls, so the fixed-height detail box and the
 * closing note stay reachable on small screens.
 */
package art.abior.android.ui.creation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

// ── Plan form ──

@Composable
fun PlanContent(
    descBreve: String,
    onDescBreveChange: (String) -> Unit,
    desc: String,
    onDescChange: (String) -> Unit,
) {
    // The scroll comes before the padding in the modifier chain, so the 20dp and 12dp insets are
    // part of the scrolled content rather than a fixed frame around it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Desc breve
        Text("Descripcion corta", color = Abior.textMuted, fontSize = 13.sp)
        // Edits longer than 300 characters are dropped whole, not cut down: pasting 301 characters
        // into an empty field leaves it empty, and the callback is not called.
        OutlinedTextField(
            value = descBreve,
            onValueChange = { if (it.length <= 300) onDescBreveChange(it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Describe brevemente el plan...", color = Abior.textMuted) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Abior.textPrimary,
                unfocusedTextColor = Abior.textPrimary,
                cursorColor = Abior.accentPrimary,
                focusedBorderColor = Abior.accentPrimary,
                unfocusedBorderColor = Abior.borderInput,
            ),
        )

        HorizontalDivider(color = Abior.borderDefault, thickness = 1.dp)

        // Descripcion
        Text("Descripcion detallada", color = Abior.textMuted, fontSize = 13.sp)
        // Every edit is passed on with no length check. The fixed 200dp height means longer text
        // scrolls inside the field instead of making the column taller.
        OutlinedTextField(
            value = desc,
            onValueChange = onDescChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp),
            placeholder = { Text("Detalla el plan...", color = Abior.textMuted) },
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Abior.textPrimary,
                unfocusedTextColor = Abior.textPrimary,
                cursorColor = Abior.accentPrimary,
                focusedBorderColor = Abior.accentPrimary,
                unfocusedBorderColor = Abior.borderInput,
            ),
        )

        // This is plain text with no click handler.
        Text(
            text = "Tras crear el plan podras agregar quehaceres, vincularlo a artefactos/versiones y asignar responsable.",
            color = Abior.textLabel,
            fontSize = 12.sp,
        )
    }
}
