/*
 * Shows the user's IoT devices, fetched from the backend, as a scrolling list. A summary header
 * gives counts, and the list also shows loading, error and empty states, with a floating button
 * for creating a device. IotScreen keeps the list, a loading flag and an error message in
 * remembered state and reloads them in an effect keyed on refreshKey. Each device is drawn by
 * DispositivoCard. Navigation is left to the caller: tapping a card passes its id to
 * onDispositivoClick, and the button calls onCrearDispositivo.
 */
package art.abior.android.ui.iot

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispositivoDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Status colour shared by the dot overlay and the online/offline label in each card: green when
 * online, grey when offline.
 */
private val ColorOnline  = Color(0xFF4CAF50)
private val ColorOffline = Color(0xFF9E9E9E)

@Composable
fun IotScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onDispositivoClick: (id: String) -> Unit = {},
    onCrearDispositivo: () -> Unit = {},
    refreshKey: Int = 0
) {
    // Starts empty, so the header reads 0 counts until the first response arrives.
    var dispositivos by remember { mutableStateOf<List<DispositivoDto>>(emptyList()) }
    // Starts true so the spinner appears on the very first frame, before the effect has begun.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Runs on first composition and again whenever refreshKey changes, cancelling any run still in
    // progress. Changing the value passed in, for example from 0 to 1, is the way for a caller to
    // force a refetch.
    LaunchedEffect(refreshKey) {
        loading = true
        try {
            // The network call runs on the IO dispatcher, and execution resumes on the
            // composition's dispatcher before any state is written.
            val resp = withContext(Dispatchers.IO) { ApiClient.api.listDispositivos() }
            if (resp.isSuccessful) {
                // A missing body or null results becomes an empty list, which leads to the
                // empty-state message.
                dispositivos = resp.body()?.results ?: emptyList()
                error = null
            } else {
                // On a non-2xx response the previous list is kept, so cards from an earlier load
                // stay visible under the error text.
                error = "HTTP ${resp.code()}"
            }
        } catch (e: Exception) {
            // When the exception has no message, its simple class name is used instead.
            error = "Error: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            // Clears the loading flag on success, on HTTP failure and on exception alike.
            loading = false
        }
    }

    // Recomputed on every recomposition. For example, 5 devices with 3 online gives "5
    // dispositivos · 3 online · 2 offline".
    val online = dispositivos.count { it.online }
    val offline = dispositivos.size - online

    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // The 80dp bottom padding lets the last card scroll clear of the floating button.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 80.dp)
        ) {
            item {
                AbiorTopBar(onLogoClick = onLogoClick) {}
            }

            item {
                Column(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "IoT",
                        color = Abior.textPrimary,
                        fontSize = 26.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                    Text(
                        text = "${dispositivos.size} dispositivos · $online online · $offline offline",
                        color = Abior.textMuted,
                        fontSize = 13.sp
                    )
                }
            }

            // Rows below this one are not gated on loading, so during a refresh the spinner
            // appears above the cards already loaded.
            if (loading) item {
                Box(
                    Modifier.fillMaxWidth().height(180.dp),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = Abior.accentPrimary) }
            }

            // Shown whenever an error is set, whether or not cards are also present.
            error?.let { msg ->
                item {
                    Text(
                        msg, color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }

            // All three conditions must hold, so after a failed first load only the error shows,
            // not this hint.
            if (!loading && dispositivos.isEmpty() && error == null) {
                item {
                    Text(
                        "Sin dispositivos. Crea uno con el botón +",
                        color = Abior.textMuted, fontSize = 14.sp,
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }

            // Keys rows by device id so each row's state follows its device when the list changes;
            // ids must be unique, as lazy lists reject duplicate keys.
            items(dispositivos, key = { it.id }) { disp ->
                DispositivoCard(disp, onClick = { onDispositivoClick(disp.id) })
            }
        }

        // Drawn after the list inside the same Box, so it floats over the list at the bottom-end
        // corner.
        FloatingActionButton(
            onClick = onCrearDispositivo,
            modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            containerColor = Abior.accentPrimary
        ) { Icon(Icons.Default.Add, "Crear dispositivo") }
    }
}

/**
 * A clickable rounded card showing an icon tile with a status dot, the alias, a status line and an
 * optional short description.
 */
@Composable
private fun DispositivoCard(d: DispositivoDto, onClick: () -> Unit) {
    val color = if (d.online) ColorOnline else ColorOffline
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clickable(onClick = onClick),
        color = Abior.bgElevated,
        shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp)
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clipping comes before the background, so the 40dp tile gets rounded corners.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(10.dp))
                    .background(Abior.bgSurface),
                contentAlignment = Alignment.Center
            ) {
                // A null content description marks the icon as decorative; the status is conveyed
                // by the text row.
                Icon(
                    Icons.Outlined.Sensors, null,
                    modifier = Modifier.size(22.dp),
                    tint = Abior.accentPrimary
                )
                // status dot overlay
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset(2.dp, 2.dp)
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(color)
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives this column the remaining width, so a long alias is ellipsized
            // instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(
                    d.alias,
                    color = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        if (d.online) "online" else "offline",
                        color = color, fontSize = 11.sp,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                    )
                    Text("·", color = Abior.textMuted, fontSize = 11.sp)
                    Text(d.driverKey, color = Abior.textMuted, fontSize = 11.sp)
                    // The separator and timestamp appear only when lastSeenAt is non-null.
                    d.lastSeenAt?.let {
                        Text("·", color = Abior.textMuted, fontSize = 11.sp)
                        // Keeps at most the first 16 characters and turns every "T" among them
                        // into a space. For an ISO-8601 timestamp this leaves the date plus hours
                        // and minutes; a shorter string is shown whole.
                        Text(it.take(16).replace("T", " "), color = Abior.textMuted, fontSize = 11.sp)
                    }
                }
                // A null or blank description adds no line, so the card keeps two lines.
                d.descBreve?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Abior.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
