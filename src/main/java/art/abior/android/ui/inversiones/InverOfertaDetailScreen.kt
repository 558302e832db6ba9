/*
 * Shows one offer loaded by id and lets the user accept it. A LaunchedEffect keyed on ofertaId
 * fetches the offer fields and any existing acceptance into local Compose state, then clears
 * isLoading; until then the list shows only the top bar and a spinner. Once loaded, the list shows
 * the amount, the descriptions when present, and either an acceptance card or an accept button.
 * Pressing the button posts the acceptance on a remembered coroutine scope and, on success, stores
 * the returned record in the same aceptacion state, which swaps the button for the card on the
 * next recomposition.
 */
package art.abior.android.ui.inversiones

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.InverAceptacionDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Detalle de una oferta con botón "Aceptar". */
@Composable
fun InverOfertaDetailScreen(
    ofertaId: String,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {}
) {
    // Each field is its own remembered state, starting empty and written only by the loading
    // effect, so a failed request leaves the defaults on screen.
    var isLoading by remember { mutableStateOf(true) }
    var alias by remember { mutableStateOf("") }
    var monto by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    // A null value means no acceptance is known; it is set by the loading effect or by a
    // successful accept, and it decides whether the card or the button is shown.
    var aceptacion by remember { mutableStateOf<InverAceptacionDto?>(null) }
    // While true, the button is disabled, so a second tap cannot start a second accept call.
    var isAccepting by remember { mutableStateOf(false) }
    // The scope belongs to this composition, so an accept still running when the screen leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on ofertaId, so a different id cancels the running load and starts a new one.
    LaunchedEffect(ofertaId) {
        try {
            val api = ApiClient.api
            // The request runs on the IO dispatcher; the state writes after it happen back on the
            // effect's own context.
            val resp = withContext(Dispatchers.IO) { api.getOferta(ofertaId) }
            if (resp.isSuccessful) {
                // The body is a loosely typed map; a missing body becomes an empty map so every
                // field below falls back to its default.
                val d = resp.body() ?: emptyMap()
                alias = d["alias"] as? String ?: ""
                // Any numeric JSON type is accepted and shown as a Double string, e.g. 1500
                // becomes "1500.0"; a missing or non-numeric value gives "0.0".
                monto = ((d["monto"] as? Number)?.toDouble() ?: 0.0).toString()
                descBreve = d["desc_breve"] as? String ?: ""
                desc = d["desc"] as? String ?: ""
            }
            // The acceptance lookup runs even when the offer request was unsuccessful, and only
            // the first result is kept.
            val acResp = withContext(Dispatchers.IO) { api.getAceptacion(ofertaId = ofertaId) }
            if (acResp.isSuccessful) aceptacion = acResp.body()?.results?.firstOrNull()
        } catch (_: Exception) {
        }
        // Placed after the try/catch, so the spinner is cleared even when a request throws, and
        // the content then shows with whatever state was set.
        isLoading = false
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 24.dp)
    ) {
        item {
            // The top bar is added before the loading check, so it is visible during loading too.
            AbiorTopBar(Modifier, false, onLogoClick = onLogoClick) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Abior.textPrimary)
                }
                // The title falls back to "Oferta" while alias is blank, which includes the whole
                // loading phase.
                Text(
                    text = if (alias.isBlank()) "Oferta" else alias,
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
                NotificationBellAuto()
                IconButton(onClick = onEdit) {
                    Icon(Icons.Default.Edit, contentDescription = "Editar oferta", tint = Abior.textPrimary)
                }
            }
        }
        // While loading, return@LazyColumn stops the builder after the spinner item, so none of
        // the content items below are added.
        if (isLoading) {
            item {
                Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary)
                }
            }
            return@LazyColumn
        }
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated
                ) {
                    Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Monto ofertado", color = Abior.textMuted, fontSize = 12.sp)
                        // The first dollar sign is literal and the second interpolates, giving
                        // e.g. "$1500.0".
                        Text(
                            "$$monto",
                            color = Abior.accentPrimary,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // The description card appears only when at least one text is non-blank; each text
                // is then checked again on its own.
                if (!descBreve.isBlank() || !desc.isBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Abior.bgElevated
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            if (descBreve.isNotBlank()) Text(descBreve, color = Abior.textPrimary, fontSize = 14.sp)
                            if (desc.isNotBlank()) {
                                Spacer(Modifier.height(4.dp))
                                Text(desc, color = Abior.textMuted, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }
        item {
            Spacer(Modifier.height(16.dp))
            // Recomposition switches between the acceptance card and the accept button as
            // aceptacion changes.
            if (aceptacion != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFF4CAF50).copy(alpha = 0.1f)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = Color(0xFF4CAF50), modifier = Modifier.size(24.dp))
                            Spacer(Modifier.width(10.dp))
                            Text("Oferta aceptada", color = Color(0xFF4CAF50), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.height(8.dp))
                        // Shows the acceptance's own amount, or 0 when monto is null, e.g. "Monto:
                        // $0".
                        Text("Monto: $${aceptacion?.let { it.monto?.toString() } ?: 0}", color = Abior.textPrimary, fontSize = 14.sp)
                        // The date line is omitted when createdAt is null or blank.
                        if (!aceptacion?.createdAt.isNullOrBlank()) {
                            Text("Fecha: ${aceptacion?.createdAt}", color = Abior.textMuted, fontSize = 12.sp)
                        }
                    }
                }
            } else {
                Button(
                    onClick = {
                        isAccepting = true
                        scope.launch {
                            try {
                                val resp = withContext(Dispatchers.IO) { ApiClient.api.aceptarOferta(ofertaId) }
                                if (resp.isSuccessful) {
                                    // A successful response with a null body leaves aceptacion
                                    // null, so the button stays.
                                    aceptacion = resp.body()
                                } else {
                                    // A non-success status and a thrown exception show the same
                                    // message.
                                    Toast.makeText(context, "No se pudo aceptar la oferta", Toast.LENGTH_SHORT).show()
                                }
                            } catch (_: Exception) {
                                Toast.makeText(context, "No se pudo aceptar la oferta", Toast.LENGTH_SHORT).show()
                            } finally {
                                // The finally block re-enables the button whatever the outcome.
                                isAccepting = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    enabled = !isAccepting,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50))
                ) {
                    // While the request runs, a small spinner is placed ahead of the icon and
                    // label inside the button.
                    if (isAccepting) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    Icon(Icons.Outlined.CheckCircle, contentDescription = null, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Aceptar oferta", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
