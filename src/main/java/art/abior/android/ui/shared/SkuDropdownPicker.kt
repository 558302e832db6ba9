/*
 * Renders a read-only field that opens a searchable menu of SKUs fetched through ApiClient, and
 * reports the picked SkuDto through onSelect. Opening the menu, editing the search text or
 * changing emprendimientoId starts a request on the IO dispatcher, and its results replace the
 * remembered list that also feeds the field's label. The list and search text survive closing, so
 * a reopened menu shows the last results while the refresh runs. The caller must pass the chosen
 * id back as selectedSkuId for the label to change.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.SkuDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SkuDropdownPicker(
    label: String,
    selectedSkuId: String?,
    onSelect: (SkuDto) -> Unit,
    emprendimientoId: String? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    var search by remember { mutableStateOf("") }
    var skus by remember { mutableStateOf<List<SkuDto>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    // Set after the first successful response and never reset, so every later request asks to
    // bypass the cache.
    var loaded by remember { mutableStateOf(false) }

    // A change to any key cancels the running request and starts a new one, so each keystroke
    // queries again while the menu is open; a closed menu fetches nothing.
    LaunchedEffect(expanded, emprendimientoId, search) {
        if (!expanded) return@LaunchedEffect
        loading = true
        try {
            val resp = withContext(Dispatchers.IO) {
                // A blank search goes out as null rather than an empty string; the 50 is passed
                // unchanged.
                ApiClient.api.listSkus(
                    emprendimientoId,
                    search.ifBlank { null },
                    50,
                    // After the first successful load, bypass the cache
                    if (loaded) "no-cache" else null,
                )
            }
            // A non-successful response leaves both the list and loaded untouched, while a
            // successful one with no body clears the list.
            if (resp.isSuccessful) {
                skus = resp.body()?.results ?: emptyList()
                loaded = true
            }
        } catch (e: Exception) {
            // A failed request keeps the current list
        } finally {
            loading = false
        }
    }

    // Falls back in order: alias and stock from the loaded list, then the first 8 characters of
    // the id when the list lacks it ("abcdef123456" shows "(id: abcdef12…)"), then the placeholder
    // when nothing is selected.
    val selectedLabel = skus.firstOrNull { it.id == selectedSkuId }?.let { dto ->
        "${dto.alias}" + (dto.stockActual?.let { "  [stock: $it]" } ?: "")
    } ?: selectedSkuId?.let { "(id: ${it.take(8)}…)" } ?: "(elige insumo)"

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { if (enabled) expanded = it },
    ) {
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, true),
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // The search field sits in a disabled item so tapping it never counts as a selection.
            DropdownMenuItem(
                text = {
                    OutlinedTextField(
                        value = search,
                        onValueChange = { search = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Buscar") },
                        singleLine = true,
                    )
                },
                onClick = {},
                enabled = false,
            )

            // The loading row appears only when there is nothing else to show; during a refresh
            // the previous results stay listed.
            if (loading && skus.isEmpty()) {
                DropdownMenuItem(
                    text = { Text("Cargando…") },
                    onClick = {},
                    enabled = false,
                )
            } else if (skus.isEmpty()) {
                // Also shown when a failed request left the list empty.
                DropdownMenuItem(
                    text = { Text("Sin resultados") },
                    onClick = {},
                    enabled = false,
                )
            } else {
                skus.forEach { sku ->
                    val stockLabel = sku.stockActual?.let { "  [stock: $it]" }.orEmpty()
                    // Collapsing after onSelect also stops fetching, since the effect returns
                    // early while the menu is closed.
                    DropdownMenuItem(
                        text = { Text("${sku.alias}$stockLabel") },
                        onClick = {
                            onSelect(sku)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}
