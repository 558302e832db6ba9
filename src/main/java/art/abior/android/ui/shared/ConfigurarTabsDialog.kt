/*
 * Shows a dialog where the user picks which tabs are visible for one emprendimiento, loading the
 * current choice from the API and saving the new set back. On entry a LaunchedEffect fetches the
 * saved tabs into selectedTabs and shows a spinner until it finishes. The checklist offers only
 * catalogue entries allowed by seccionesPermitidas, and tapping either the row or its checkbox
 * toggles the same set of slugs. Guardar posts that set in a coroutine, then calls onSaved and
 * onDismiss on success, or shows an error toast and leaves the dialog open.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Ordered catalogue of slug-to-label pairs. The slug is what the API reads and writes, the label
 * is only displayed, and this order sets the row order in the dialog.
 */
internal val TODAS_LAS_TABS = listOf(
    "resumen" to "Resumen",
    "compras" to "Compras",
    "contabilidad" to "Contabilidad",
    "desarrollo" to "Desarrollo",
    "diseno" to "Diseño",
    "finanzas" to "Finanzas",
    "inversiones" to "Inversiones",
    "legal" to "Legal",
    "logistica" to "Logística",
    "marketing" to "Marketing",
    "organizacion" to "Organización",
    "soporte" to "Soporte",
)

@Composable
fun ConfigurarTabsDialog(
    emprendimientoId: String,
    seccionesPermitidas: List<String>?,
    onDismiss: () -> Unit,
    onSaved: () -> Unit = {},
) {
    var isLoading by remember { mutableStateOf(true) }
    // Holds slugs, not labels. It starts empty, and Guardar stays disabled while it is empty.
    var selectedTabs by remember { mutableStateOf(setOf<String>()) }
    var isSaving by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Cargar tabs visibles actuales
    LaunchedEffect(emprendimientoId) {
        try {
            val resp = withContext(Dispatchers.IO) { ApiClient.api.getMisTabs(emprendimientoId) }
            if (resp.isSuccessful) {
                val data = resp.body() ?: emptyMap()
                @Suppress("UNCHECKED_CAST")
                val tabs = data["tabs_visibles"] as? List<String>
                // An empty saved list counts as no configuration. For example, with
                // seccionesPermitidas = ["legal", "marketing"], both of those start ticked.
                if (!tabs.isNullOrEmpty()) {
                    selectedTabs = tabs.toSet()
                } else {
                    // Por defecto todas seleccionadas
                    val defaultTabs = seccionesPermitidas ?: TODAS_LAS_TABS.map { it.first }
                    selectedTabs = defaultTabs.toSet()
                }
            }
        } catch (e: Exception) {
            // A thrown error falls back to the same defaults as a missing configuration, so the
            // user still gets a usable checklist.
            val defaultTabs = seccionesPermitidas ?: TODAS_LAS_TABS.map { it.first }
            selectedTabs = defaultTabs.toSet()
        }
        // Runs after both a successful load and a caught exception. On a non-successful response
        // nothing was assigned, so the checklist shows with nothing ticked.
        isLoading = false
    }

    // A null seccionesPermitidas means no restriction, so all twelve entries are shown. Otherwise
    // the catalogue is filtered in its own order, and permitted slugs missing from the catalogue
    // get no row.
    val tabsDisponibles = TODAS_LAS_TABS.filter { (slug, _) ->
        seccionesPermitidas == null || slug in seccionesPermitidas
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {},
        text = {
            if (isLoading) {
                Box(modifier = Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            } else {
                Column {
                    Text("Selecciona las tabs que quieres ver", color = Abior.textMuted, fontSize = 13.sp)
                    Spacer(Modifier.height(12.dp))
                    tabsDisponibles.forEach { (slug, label) ->
                        val checked = slug in selectedTabs
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // checked was read when this row was composed, so a tap removes
                                // the slug if it was ticked and adds it otherwise. The Checkbox
                                // callback below applies the same rule.
                                selectedTabs = if (checked) selectedTabs - slug else selectedTabs + slug
                            }.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Checkbox(
                                checked = checked,
                                onCheckedChange = {
                                    selectedTabs = if (checked) selectedTabs - slug else selectedTabs + slug
                                },
                                colors = CheckboxDefaults.colors(checkedColor = Abior.accentPrimary),
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(label, color = Abior.textPrimary, fontSize = 14.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    isSaving = true
                    scope.launch {
                        try {
                            // Identifies the configured object by content type and id, and sends
                            // the selection as a list of slugs.
                            val data = mapOf(
                                "content_type_model" to "empren.emprendimiento",
                                "object_id" to emprendimientoId,
                                "tabs_visibles" to selectedTabs.toList(),
                            )
                            // The call's result is not inspected, so only a thrown exception
                            // reaches the error toast.
                            withContext(Dispatchers.IO) {
                                ApiClient.api.createConfiguracionTabs(data)
                            }
                            Toast.makeText(context, "Tabs configuradas", Toast.LENGTH_SHORT).show()
                            // onSaved runs before onDismiss, so the caller can refresh while the
                            // dialog is still in its composition.
                            onSaved()
                            onDismiss()
                        } catch (e: Exception) {
                            Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                        // Reached after both success and failure, which re-enables the button once
                        // the request ends.
                        isSaving = false
                    }
                },
                enabled = !isSaving && selectedTabs.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            ) {
                // While a save is pending, a small spinner sits before the label and the button is
                // disabled.
                if (isSaving) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(6.dp))
                }
                Text("Guardar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        containerColor = Abior.bgElevated,
    )
}
