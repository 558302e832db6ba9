package art.abior.android.ui.shared

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

// Header of the collapsible "Avanzadas" section; the chevron turns with the expand state.
@Composable
private fun AdvancedHeader(
    advancedExpanded: MutableState<Boolean>,
    chevronRotation: State<Float>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Avanzadas",
            color = Abior.textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        Icon(
            Icons.Filled.ExpandMore,
            contentDescription = if (isAdvancedExpanded(advancedExpanded)) "Ocultar" else "Mostrar",
            tint = Abior.textMuted,
            modifier = Modifier.rotate(chevronRotationValue(chevronRotation))
        )
    }
}

@Composable
private fun AnimatedVisibilityScope.AdvancedFields(
    advancedFields: List<Map<String, Any?>>,
    emprendimientoIdForGafete: String,
    form: MutableState<Map<String, Any?>>,
    fkOptions: MutableState<Map<String, List<Map<String, Any?>>>>,
) {
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each field map must carry a String under "name"; a missing or non-String name throws a
        // ClassCastException here and aborts the whole section.
        advancedFields.forEach { field ->
            val name = field["name"] as String
            // Callback is kept per field name so it stays stable across recompositions.
            val onChange: (Any?) -> Unit = remember(name) {
                { v -> setFormValues(form, formValues(form) + (name to v)) }
            }
            DynamicField(
                field = field,
                value = formValues(form)[name],
                onChange = onChange,
                options = fkOptionsMap(fkOptions)[name] ?: emptyList(),
                emprendimientoId = emprendimientoIdForGafete,
            )
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun RowScope.SubmitLabel(targetId: String?, submitting: MutableState<Boolean>) {
    Text(
        text = when {
            isSubmitting(submitting) -> "Guardando…"
            targetId != null -> "Actualizar"
            else -> "Crear"
        }
    )
}
