package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * Formulario genérico de creación para un model key: alias más los campos editables del schema
 * del backend. Los ids de los padres (emprendimiento, quehacer, artefacto…) van al body; el envío
 * lo hace [createModelSubmit].
 */
@Composable
fun CreateModelScreen(
    modelType: String,
    onBack: () -> Unit,
    onCreated: () -> Unit = {},
    emprendimientoId: String = "",
    entidadId: String = "",
    quehacerId: String = "",
    artefactoId: String = "",
    arverId: String = "",
    solicitudId: String = "",
    proveedorId: String = "",
    parentModelName: String = "",
    parentObjectId: String = "",
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val title = MODEL_TITLES[modelType] ?: "Crear ${modelType.replaceFirstChar { it.uppercase() }}"
    val label = title.removePrefix("Crear ").ifBlank { modelType }
    val values = remember(modelType) { mutableStateMapOf<String, String>() }
    var fields by remember(modelType) { mutableStateOf<List<CreateFieldDef>>(emptyList()) }
    val isSaving = remember { mutableStateOf(false) }
    // Parent ids come from the caller; the multi-select relations start empty.
    val resolvedEmpId = remember { mutableStateOf(emprendimientoId) }
    val selectedQuehacerId = remember { mutableStateOf(quehacerId) }
    val selectedRelModelType = remember { mutableStateOf(parentModelName) }
    val selectedRelId = remember { mutableStateOf(parentObjectId) }
    val emptyId = { mutableStateOf("") }
    val emptyIds = { mutableStateOf(emptySet<String>()) }
    val selectedEntidadId = remember { emptyId() }
    val selectedSocioId = remember { emptyId() }
    val selectedRondaId = remember { emptyId() }
    val selectedFechaVenc = remember { emptyId() }
    val selectedProcesoId = remember { emptyId() }
    val selectedCaminoPerfilId = remember { emptyId() }
    val selectedLeadPerfilId = remember { emptyId() }
    val selectedLeadEtapaId = remember { emptyId() }
    val selectedArtefactoIds = remember { emptyIds() }
    val selectedArverIds = remember { emptyIds() }
    val selectedEstacionIds = remember { emptyIds() }
    val selectedPerfilIds = remember { emptyIds() }
    val selectedCaminoIds = remember { emptyIds() }
    val selectedCaminoetapaIds = remember { emptyIds() }
    val selectedContenidoIds = remember { emptyIds() }

    LaunchedEffect(modelType) {
        fields = try {
            // Fields already supplied by the parent context are not asked again.
            getFieldDefs(modelType)
                .filter { it.key != "alias" && it.key != "emprendimiento" }
                .map {
                    CreateFieldDef(
                        it.key, it.label, it.icon, it.multiline, it.numeric, it.decimal, it.boolean,
                        it.fkEndpoint, it.fkLabelKey, it.choices, it.helpText, null, it.date, it.datetime,
                    )
                }
        } catch (_: Exception) {
            emptyList()
        }
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(showLogo = false, showEndIcons = false) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
            }
            Text(title, modifier = Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            OutlinedTextField(
                value = values["alias"] ?: "",
                onValueChange = { values["alias"] = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre *") },
                singleLine = true,
            )
            fields.forEach { f ->
                Spacer(Modifier.height(12.dp))
                CreateFieldInput(f, values[f.key] ?: "") { values[f.key] = it }
            }
            Spacer(Modifier.height(20.dp))
            Button(
                onClick = {
                    val alias = values["alias"].orEmpty().trim()
                    if (alias.isBlank()) {
                        Toast.makeText(context, "El nombre es obligatorio", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    isSaving.value = true
                    scope.launch {
                        createModelSubmit(
                            values, fields, modelType, solicitudId, entidadId, artefactoId,
                            parentModelName, parentObjectId, proveedorId, arverId, context, label,
                            onCreated, onBack, resolvedEmpId, selectedEntidadId, selectedSocioId,
                            selectedRondaId, selectedFechaVenc, selectedArtefactoIds, selectedArverIds,
                            selectedEstacionIds, selectedPerfilIds, selectedCaminoIds,
                            selectedCaminoetapaIds, selectedContenidoIds, selectedCaminoPerfilId,
                            selectedLeadPerfilId, selectedLeadEtapaId, selectedProcesoId, alias,
                            selectedQuehacerId, selectedRelModelType, selectedRelId, isSaving,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSaving.value,
            ) {
                Text(if (isSaving.value) "Guardando…" else "Crear", fontSize = 13.sp)
            }
        }
    }
}

/** Un campo del formulario de creación según sus flags; el valor siempre se guarda como texto. */
@Composable
private fun CreateFieldInput(f: CreateFieldDef, value: String, onChange: (String) -> Unit) {
    val fkEndpoint = f.fkEndpoint
    when {
        f.boolean -> Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = value == "true", onCheckedChange = { onChange(it.toString()) })
            Spacer(Modifier.width(8.dp))
            Text(f.label, color = Abior.textSecondary, fontSize = 13.sp)
        }
        f.choices != null -> ChoicePicker(
            f.label, value, f.choices.map { (v, l) -> mapOf("value" to v, "label" to l) }, onChange,
        )
        fkEndpoint != null -> {
            var options by remember(fkEndpoint) { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
            LaunchedEffect(fkEndpoint) {
                try {
                    val resp = ApiClient.api.getGenericList("${apiBaseUrl()}/${fkEndpoint.trim('/')}/")
                    if (resp.isSuccessful) options = extractListResults(resp.body())
                } catch (_: Exception) {}
            }
            ChoicePicker(
                f.label,
                value,
                options.map { mapOf("value" to (it["id"]?.toString() ?: ""), "label" to (it[f.fkLabelKey]?.toString() ?: it["id"]?.toString() ?: "")) },
                onChange,
            )
        }
        f.date -> DatePickerField(label = f.label, value = value, onChange = onChange, helpText = f.helpText)
        f.datetime -> DateTimePickerField(label = f.label, value = value, onChange = onChange, helpText = f.helpText)
        else -> OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(f.label) },
            supportingText = f.helpText?.let { { Text(it) } },
            minLines = if (f.multiline) 3 else 1,
            keyboardOptions = if (f.numeric || f.decimal) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        )
    }
}
