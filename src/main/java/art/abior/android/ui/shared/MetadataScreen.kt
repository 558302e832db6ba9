/*
 * Shows a screen of metadata for one backend object, identified by a model name and an object id.
 * A launched effect maps the model name to a REST path and fetches the object off the main thread.
 * It copies alias, creation, update and creator fields into remembered state, then clears the
 * loading flag. The column then switches from a spinner to an alias heading, the model name and a
 * stack of MetadataRow cards. Dates go through formatDate before display.
 */
package art.abior.android.ui.shared

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Update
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import art.abior.android.data.api.ApiClient

/**
 * MetadataScreen — Metadatos de cualquier objeto del backend.
 */
@Composable
fun MetadataScreen(
    objectId : String,
    modelName: String,
    modifier   : Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack     : () -> Unit = {},
) {
    // All fetched fields start empty, so a failed or skipped load still renders: blank values show
    // as "—" in MetadataRow, and the alias heading and creator row are hidden.
    var isLoading    by remember { mutableStateOf(true) }
    var alias        by remember { mutableStateOf("") }
    var createdAt    by remember { mutableStateOf("") }
    var updatedAt    by remember { mutableStateOf("") }
    var createdByName by remember { mutableStateOf("") }

    // Keyed on both arguments, so the fetch runs again when either the id or the model name
    // changes.
    LaunchedEffect(objectId, modelName) {
        // Intentar cargar desde API — el endpoint es genérico por tipo
        val endpoint = when {
            // The first branch whose substring appears in modelName wins, and the match is
            // case-sensitive. For example, "artefacto" with objectId "42" requests
            // "artefactos/42/". A name matching no branch gives null, and no request is made.
            modelName.contains("artefacto")         -> "artefactos"
            modelName.contains("arver")             -> "arvers"
            modelName.contains("emprendimiento")    -> "emprendimientos"
            modelName.contains("estacion")          -> "estaciones"
            modelName.contains("entidad")           -> "entidades"
            modelName.contains("plan")              -> "planes"
            modelName.contains("quehacer")          -> "quehaceres"
            modelName.contains("monedero")          -> "finanzas/monederos"
            modelName.contains("testversion")       -> "artefa/test-versions"
            modelName.contains("testartefa")        -> "artefa/test-artefas"
            modelName.contains("testrelease")       -> "artefa/test-releases"
            else -> null
        }
        // With no endpoint the effect falls straight through to clearing isLoading, so the screen
        // shows only the id row and dashes.
        if (endpoint != null) {
            try {
                // The call runs on the IO dispatcher, and the state writes below happen back on
                // the effect's own context.
                val resp = withContext(Dispatchers.IO) {
                    ApiClient.api.getGenericObject("$endpoint/$objectId/")
                }
                if (resp.isSuccessful) {
                    // A successful response with no body is treated as an empty map. Each field
                    // then falls back to "" through the safe casts, and any value that is not a
                    // String is also dropped to "".
                    val m = resp.body() ?: emptyMap<String, Any>()
                    alias         = m["alias"] as? String                   ?: ""
                    // Tries "created_at" first, then "created". The update field below checks the
                    // two keys in the opposite order, "updated" before "updated_at".
                    createdAt     = m["created_at"] as? String ?: m["created"] as? String ?: ""
                    // Same fallback pattern as the line above, with "updated" checked before
                    // "updated_at".
                    updatedAt     = m["updated"] as? String ?: m["updated_at"] as? String ?: ""
                    createdByName = m["created_by_name"] as? String         ?: ""
                }
            } catch (_: Exception) {}
        }
        // Runs on every path: success, non-success status, thrown exception, or unknown model. The
        // spinner therefore cannot stay up once the effect finishes.
        isLoading = false
    }

    Column(
        modifier            = modifier.fillMaxSize().background(Abior.bgPrimary),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // TopBar
        AbiorTopBar(onLogoClick = onLogoClick) {
            IconButton(onClick = onBack) { BackButtonIcon() }
            Text(
                text     = stringResource(R.string.action_metadata),
                color    = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            NotificationBellAuto()
        }

        // The spinner fills the remaining space below the top bar until the effect completes.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            Column(
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            ) {
                // Alias grande arriba si existe
                if (alias.isNotBlank()) {
                    // Shown only when the backend returned a non-blank alias, as the largest text
                    // on the screen.
                    Text(
                        text       = alias,
                        color      = Abior.textPrimary,
                        fontSize   = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(Modifier.height(4.dp))
                }

                Text(
                    text     = modelName,
                    color    = Abior.textMuted,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(20.dp))

                // Only the id row is copyable, and its value comes from the arguments rather than
                // from the response. It is therefore always present, even when the fetch failed.
                MetadataRow(Icons.Outlined.Fingerprint,   "ID",           objectId, copyable = true)
                Spacer(Modifier.height(10.dp))
                // formatDate returns "" for a missing date, which MetadataRow then renders as "—".
                MetadataRow(Icons.Outlined.CalendarToday, "Creado",       formatDate(createdAt))
                Spacer(Modifier.height(10.dp))
                MetadataRow(Icons.Outlined.Update,        "Actualizado",  formatDate(updatedAt))
                // Unlike the date rows, the creator row is omitted entirely when the name is blank
                // instead of showing a dash.
                if (createdByName.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    MetadataRow(Icons.Outlined.Person,    "Creado por",   createdByName)
                }
            }
        }
    }
}

/**
 * Draws one card with a tinted icon tile, a muted label and a value that falls back to "—" when
 * blank. When copyable is set and the value is non-blank, it also shows a button that copies the
 * raw value to the clipboard and shows a short toast.
 */
@Composable
private fun MetadataRow(
    icon     : androidx.compose.ui.graphics.vector.ImageVector,
    label    : String,
    value    : String,
    copyable : Boolean = false,
) {
    val clipboardManager = LocalClipboardManager.current
    val context          = LocalContext.current

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(14.dp),
        color    = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Abior.accentPrimary.copy(alpha = 0.10f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector        = icon,
                    contentDescription = null,
                    modifier           = Modifier.size(20.dp),
                    tint               = Abior.accentPrimary,
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(label, color = Abior.textMuted,   fontSize = 12.sp)
                Spacer(Modifier.height(2.dp))
                Text(
                    text     = value.ifBlank { "—" },
                    color    = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // A blank value gets no copy button, so a dash placeholder is never copied.
            if (copyable && value.isNotBlank()) {
                IconButton(
                    onClick  = {
                        clipboardManager.setText(AnnotatedString(value))
                        Toast.makeText(context, "Copiado", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.size(32.dp),
                ) {
                    // Ícono de copiar
                    CopyButtonIcon()
                }
            }
        }
    }
}

/**
 * Formatea una fecha ISO a formato legible.
 * "2026-03-19T14:30:00" → "2026-03-19  14:30:00"
 * Si no tiene parte de hora, devuelve la fecha tal cual; si es vacía, devuelve "".
 */
private fun formatDate(raw: String): String {
    // A blank input is returned as empty, so the caller's row shows a dash.
    if (raw.isBlank()) return ""
    return try {
        // When there is no "T", substringBefore returns the whole string, so datePart is the full
        // input.
        val datePart = raw.substringBefore("T")
        // The missing-delimiter default "" makes timePart empty when there is no "T". Fractional
        // seconds are cut at the first dot. For example, "YYYY-MM-DDThh:mm:ss.123Z" gives
        // "hh:mm:ss", while a value without a dot keeps any zone suffix such as "Z".
        val timePart = raw.substringAfter("T", "").substringBefore(".")
        // Joins the parts with two spaces, giving "YYYY-MM-DD  hh:mm:ss". A date-only input comes
        // back unchanged.
        if (timePart.isNotBlank()) "$datePart  $timePart" else datePart
    } catch (_: Exception) {
        // Falls back to the unmodified input if anything in the split throws.
        raw
    }
}

/**
 * Back arrow for the top bar, with a content description for accessibility.
 */
@Composable
private fun BackButtonIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
}

/**
 * Smaller, muted copy icon sized to fit inside the 32 dp button in MetadataRow.
 */
@Composable
private fun CopyButtonIcon() {
    Icon(Icons.Outlined.ContentCopy, contentDescription = "Copiar", modifier = Modifier.size(16.dp), tint = Abior.textMuted)
}
