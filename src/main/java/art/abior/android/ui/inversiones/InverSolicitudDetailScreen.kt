/*
 * Shows one investment request identified by solicitudId as a scrolling page: a top bar with back
 * and edit actions, an info block with motivo, monto, offer count and descriptions, then a
 * tappable list of its offers. A LaunchedEffect fetches the request as a generic map and then its
 * offers. It writes the results into remembered state that the LazyColumn reads when it
 * recomposes. Until the first load finishes, only the top bar and a spinner are shown. Navigation
 * goes through the onBack, onEdit, onOfertaClick and onCreateItem callbacks supplied by the
 * caller.
 */
package art.abior.android.ui.inversiones

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Add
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
import art.abior.android.data.model.InverOfertaDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.LocalRefreshKey
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun InverSolicitudDetailScreen(
    solicitudId: String,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onOfertaClick: (String) -> Unit = {},
    onCreateItem: (String) -> Unit = {},
) {
    // Starts true so the first composition shows the spinner. Only the effect's finally block
    // changes it, and it is never set back to true, so later reloads caused by a new refreshKey
    // update the content in place without the spinner.
    var isLoading by remember { mutableStateOf(true) }
    // The text fields default to empty strings, which the layout treats as absent. A blank motivo,
    // descBreve or desc hides its card, and a blank alias makes the title read "Solicitud".
    var alias by remember { mutableStateOf("") }
    var motivo by remember { mutableStateOf("") }
    // monto is kept as display text rather than a number; the effect formats it once, when the
    // response arrives.
    var monto by remember { mutableStateOf("") }
    var descBreve by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var ofertas by remember { mutableStateOf<List<InverOfertaDto>>(emptyList()) }
    val refreshKey = LocalRefreshKey.current

    // Runs again whenever solicitudId or refreshKey changes: refreshKey counts the records stored
    // through MainScreen's create forms, so a new oferta reloads the list. Any exception, including a failed
    // cast or network error, is swallowed, and the fields keep whatever they held before.
    LaunchedEffect(solicitudId, refreshKey) {
        try {
            val api = ApiClient.api
            // The network call runs on the IO dispatcher, and the state writes after it resume in
            // the effect's own coroutine on the composition's dispatcher.
            val resp = withContext(Dispatchers.IO) {
                api.getGenericObject("inversiones/solicitudes/$solicitudId/")
            }
            if (resp.isSuccessful) {
                // A successful response with no body becomes an empty map, so every field falls
                // back to its default: empty text, and a monto of "0.0".
                val d = resp.body() ?: emptyMap()
                // as? turns a missing key, or a value of another type such as a number or nested
                // object, into null and then "", instead of throwing.
                alias = d["alias"] as? String ?: ""
                motivo = d["motivo"] as? String ?: ""
                // Casting to Number accepts whatever numeric type the JSON parser produced. For
                // example, 2500 becomes 2500.0, then "2500.0", shown as "$2500.0". A missing key,
                // or an amount sent as the string "2500", gives "0.0".
                monto = ((d["monto"] as? Number)?.toDouble() ?: 0.0).toString()
                descBreve = d["desc_breve"] as? String ?: ""
                desc = d["desc"] as? String ?: ""
            }
            // The offers request still runs when the detail request returned an error status; only
            // an exception thrown by the first call skips it.
            val ofResp = withContext(Dispatchers.IO) {
                // Only the first page of offers is requested, so the "Ofertas" count shown below
                // never exceeds one page even when more exist.
                api.getInverOfertasBySolicitud(solicitudId)
            }
            if (ofResp.isSuccessful) {
                // A null body sets the list to empty, while an error status leaves the previous
                // list unchanged.
                ofertas = ofResp.body()?.results ?: emptyList()
            }
        } catch (e: Exception) {
        } finally {
            // finally also runs when the effect is cancelled because solicitudId or refreshKey
            // changed, since the cancellation exception is caught above, so isLoading ends false
            // on every path.
            isLoading = false
        }
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Header
        item {
            // With showEndIcons false, the content lambda lays out its own row: the back button,
            // then the title filling the leftover width through weight(1f), then the bell and the
            // edit button at the end.
            AbiorTopBar(
                showEndIcons = false,
                onLogoClick = onLogoClick,
                content = {
                    IconButton(onClick = onBack) { BackIcon() }
                    Text(
                        text = alias.ifBlank { "Solicitud" },
                        color = Abior.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    NotificationBellAuto()
                    IconButton(onClick = onEdit) { EditIcon() }
                }
            )
        }

        // Returning from the LazyColumn builder here emits nothing after the spinner, so the
        // header stays visible during loading. Once isLoading turns false, the builder runs again
        // and adds the remaining items.
        if (isLoading) {
            item { LoadingIndicator() }
            return@LazyColumn
        }

        // Info section
        item {
            Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                // The motivo card and its 8 dp spacer appear together, so when motivo is blank the
                // stats row sits directly under the column's padding.
                if (motivo.isNotBlank()) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Abior.bgElevated,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            Text("Motivo", color = Abior.textMuted, fontSize = 12.sp)
                            Text(motivo, color = Abior.textPrimary, fontSize = 15.sp)
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // Both cards use weight(1f), so they split the row width equally after the 8 dp
                // gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        modifier = Modifier.weight(1f),
                        color = Abior.bgElevated,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Monto", color = Abior.textMuted, fontSize = 12.sp)
                            // In "$$monto" the first dollar sign is literal and the second starts
                            // the template, so a monto of "1500.0" renders as "$1500.0".
                            Text("$$monto", color = Abior.accentPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        color = Abior.bgElevated,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("Ofertas", color = Abior.textMuted, fontSize = 12.sp)
                            // The count is the size of the loaded list, so it shows 0 both when
                            // the request has no offers and when the offers request failed on the
                            // first load.
                            Text("${ofertas.size}", color = Abior.accentPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // The card appears when either text is present. When only desc is present, the 4
                // dp spacer still comes before it inside the card.
                if (descBreve.isNotBlank() || desc.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Abior.bgElevated,
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            if (descBreve.isNotBlank()) {
                                Text(descBreve, color = Abior.textPrimary, fontSize = 14.sp)
                            }
                            if (desc.isNotBlank()) {
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(desc, color = Abior.textMuted, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        }

        // Ofertas section
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "Ofertas",
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Surface(
                    onClick = { onCreateItem("inveroferta") },
                    shape = RoundedCornerShape(8.dp),
                    color = Abior.accentPrimary.copy(alpha = 0.15f),
                    modifier = Modifier.size(28.dp)
                ) {
                    AddIcon()
                }
            }
        }

        // EmptyOfertas also shows when the offers request failed on the first load, because the
        // list keeps its empty initial value.
        if (ofertas.isEmpty()) {
            item { EmptyOfertas() }
        } else {
            // Using the offer id as the key keeps each row tied to its offer across reloads.
            // LazyColumn requires these keys to be unique, so two offers with the same id make it
            // throw.
            items(ofertas, key = { it.id }) { oferta ->
                OfertaItem(oferta = oferta, onClick = { onOfertaClick(oferta.id) })
            }
        }
    }
}

@Composable
private fun BackIcon() {
    // The auto-mirrored arrow flips horizontally in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary)
}

@Composable
private fun EditIcon() {
    Icon(Icons.Filled.Edit, contentDescription = "Editar solicitud", tint = Abior.textPrimary)
}

@Composable
private fun AddIcon() {
    Icon(
        Icons.Outlined.Add,
        contentDescription = "Nueva oferta",
        tint = Abior.accentPrimary,
        modifier = Modifier.padding(4.dp),
    )
}

@Composable
private fun LoadingIndicator() {
    // The fixed 200 dp height gives the spinner a steady area below the header instead of
    // shrinking to the indicator's own size.
    Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Abior.accentPrimary)
    }
}

@Composable
private fun EmptyOfertas() {
    EmptyHint("Esta solicitud aun no tiene ofertas.")
}

// Tarjeta de una oferta: alias y monto arriba, descripción breve debajo si la hay.
@Composable
private fun OfertaItem(oferta: InverOfertaDto, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        color = Abior.bgElevated,
        shape = RoundedCornerShape(12.dp),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    oferta.alias,
                    color = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                // When monto is null the amount is left out entirely, and the alias takes the
                // whole row width.
                oferta.monto?.let {
                    Text("$$it", color = Abior.accentPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
            // isNullOrBlank makes both null and whitespace-only descriptions skip the spacer and
            // the text.
            if (!oferta.descBreve.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(oferta.descBreve, color = Abior.textMuted, fontSize = 13.sp)
            }
        }
    }
}
