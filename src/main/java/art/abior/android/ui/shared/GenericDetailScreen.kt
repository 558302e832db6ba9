/*
 * Shows a read-only detail view of one object of any model type. When the screen first appears, or
 * when objectId changes, a coroutine fetches the object on the IO dispatcher and copies its alias,
 * short description and description into remembered state. While that runs, a spinner sits below
 * the header; afterwards the text fields appear. The header offers back navigation, a title built
 * from the type's label, the notification bell and an overflow menu whose actions depend on the
 * id, the type and the loaded alias. SKU objects also get a movements section.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.ui.desar.consumo.SkuMovimientosSection
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Links model type keys to their API path prefix, for example "sku" to "logistica/skus".
 */
internal val modelApiPaths = mapOf(
    "proveedor" to "compras/proveedores",
    "articulo_compra" to "compras/articulos",
    "sistema" to "desar/sistemas",
    "sku" to "logistica/skus",
)

/**
 * Display names for the header title; a type missing here falls back to a capitalised key.
 */
private val modelLabels = mapOf(
    "proveedor" to "Proveedor",
    "articulo_compra" to "Articulo",
    "sistema" to "Sistema",
    "sku" to "Sku",
)

@Composable
fun GenericDetailScreen(
    modelType: String,
    objectId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
) {
    // Starts true, so the spinner shows until the load effect finishes, whatever its outcome.
    var isLoading by remember { mutableStateOf(true) }
    // Also feeds the menu actions, so until loading ends the menu is built with an empty alias.
    var alias by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var menuExpanded by remember { mutableStateOf(false) }

    // The model type's endpoint, as the create and delete forms resolve it: "marca" requests "marketing/marcas/<id>/".
    val apiPath = modelEndpoint(modelType)
    // "articulo_compra" maps to "Articulo", while an unlisted "marca" becomes "Marca" through the
    // capitalised fallback.
    val label = modelLabels[modelType] ?: modelType.replaceFirstChar { it.uppercase() }

    // Keyed only on objectId: a new id cancels this load and starts another, but a change of
    // modelType alone does not reload.
    LaunchedEffect(objectId) {
        try {
            // Runs the blocking network call off the main thread; the state writes below run after
            // it returns to the effect's context.
            val resp = withContext(Dispatchers.IO) {
                ApiClient.api.getGenericObject("$apiPath/$objectId/")
            }
            // A non-success status leaves all three fields empty, the same as a thrown exception.
            if (resp.isSuccessful) {
                // A null body becomes an empty map, and each value is read with as?, so a missing,
                // null or non-string field shows as "".
                val data = resp.body() ?: emptyMap()
                alias = data["alias"] as? String ?: ""
                descBreve = data["desc_breve"] as? String ?: ""
                desc = data["desc"] as? String ?: ""
            }
        } catch (_: Exception) {
            // Si falla la carga, los campos quedan vacios
        }
        // Reached after success, an error status or a caught exception, so the spinner gives way
        // to content in each of these cases.
        isLoading = false
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
    ) {
        // Header con flecha + titulo + menu
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Atrás",
                    tint = Abior.textPrimary,
                )
            }
            // weight(1f) lets the title take the free width and pushes the bell and menu button to
            // the end of the row.
            Text(
                text = "Detalle de $label",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
            NotificationBellAuto()
            // The Box anchors the dropdown menu to the overflow button.
            Box {
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "Opciones",
                        tint = Abior.textPrimary,
                    )
                }
                // Actions are rebuilt on every recomposition, so once loading ends they see the
                // loaded alias.
                DetailOptionsMenu(
                    expanded = menuExpanded,
                    onDismiss = { menuExpanded = false },
                    actions = defaultDetailMenuActions(objectId, modelType, alias, onEdit = onEdit),
                )
            }
        }

        // During loading only the header and the centred spinner are shown.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp),
            ) {
                Spacer(Modifier.height(12.dp))

                Text(
                    text = alias,
                    color = Abior.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )

                // A blank short description skips both the spacer and the text, so no empty gap is
                // left.
                if (descBreve.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = descBreve,
                        color = Abior.textMuted,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                    )
                }

                // The full description gets an elevated rounded card only when it is not blank.
                if (desc.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated,
                    ) {
                        Text(
                            text = desc,
                            modifier = Modifier.padding(16.dp),
                            color = Abior.textSecondary,
                            fontSize = 14.sp,
                            lineHeight = 22.sp,
                        )
                    }
                }

                // Seccion especial para SKU: movimientos
                if (modelType == "sku") {
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "Movimientos",
                        color = Abior.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Receives only the object id; the section handles its own movement content.
                    SkuMovimientosSection(objectId)
                }

                // Leaves room at the bottom so the last item does not sit against the screen edge
                // when scrolled.
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}
