package art.abior.android.ui.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.ui.theme.Abior
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Each pair is the day count sent to the API and its chip label; the default of 14 in dias must
 * match one of these days for a chip to show as selected.
 */
private val PERIODOS = listOf(7 to "7d", 14 to "14d", 30 to "30d", 60 to "60d")

@Composable
fun PreparacionTabContent(
    refreshKey: Int = 0,
    onTareaClick: (titulo: String) -> Unit = { },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var dashboard by remember { mutableStateOf<PreparacionDashboardDto?>(null) }
    // Passed as State to the list content so that code can read and replace the capacity without
    // another callback.
    val capacidadState = remember { mutableStateOf<CapacidadGafeteDto?>(null) }
    var capacidad by capacidadState
    var isLoading by remember { mutableStateOf(true) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var dias by remember { mutableStateOf(14) }
    // Kept as a State object rather than only delegated, because the list content and the dialog
    // need the holder itself to trigger reloads from outside this function.
    val localRefreshKeyState = remember { mutableStateOf(0) }
    var localRefreshKey by localRefreshKeyState
    val capacidadDialogOpenState = remember { mutableStateOf(false) }
    var capacidadDialogOpen by capacidadDialogOpenState
    val aplicandoPropuestaState = remember { mutableStateOf(false) }

    // Cuando el backend notifica cambios de preparación recargamos el
    // dashboard local.
    LaunchedEffect(Unit) {
        // collectLatest bumps the local counter instead of loading here, so every reload goes
        // through the single effect below.
        AppRealtimeEvents.preparacionChanged.collectLatest {
            localRefreshKey += 1
        }
    }

    // Any change to the external key, the local key or the selected period restarts this block,
    // and Compose cancels the load that was still running, so only the latest request writes
    // state.
    LaunchedEffect(refreshKey, localRefreshKey, dias) {
        isLoading = true
        errorMsg = null
        try {
            val api = ApiClient.api
            val capResponse = withContext(Dispatchers.IO) {
                api.getCapacidadGafete(page = 1)
            }
            if (capResponse.isSuccessful) {
                // A failed capacity response leaves the previous value in place and does not block
                // the dashboard request; an empty result list gives null.
                capacidad = capResponse.body()?.results?.firstOrNull()
            }

            val response = withContext(Dispatchers.IO) { api.getPreparacion(dias = dias) }
            if (response.isSuccessful) {
                dashboard = response.body()
            } else {
                // The error body is cut to 200 characters so a large server page stays readable in
                // the message, for example "Error 500: " followed by the first 200 characters.
                errorMsg = "Error ${response.code()}: ${response.errorBody()?.string()?.take(200).orEmpty()}"
            }
        } catch (ce: CancellationException) {
            // Cancelación de la coroutine: no es un error real, se propaga
            // para que LaunchedEffect cancele limpiamente.
            throw ce
        } catch (e: Exception) {
            // An exception with no message still shows text, so the error branch never displays an
            // empty string.
            errorMsg = e.message ?: "Error desconocido"
        }
        // Reached after success or a handled error, but not after cancellation, which rethrows
        // above; the next run sets the flag to true again.
        isLoading = false
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
    ) {
        // Period chips
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            for ((d, label) in PERIODOS) {
                val selected = d == dias
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (selected) Abior.accentPrimary else Abior.bgElevated)
                        .clickable { dias = d }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                ) {
                    Text(
                        text = label,
                        color = if (selected) Abior.bgPrimary else Abior.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.weight(1f))
            // Bumping the local key forces a reload even when the period and the external key are
            // unchanged.
            IconButton(onClick = { localRefreshKey += 1 }) {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = "Refrescar",
                    tint = Abior.accentPrimary,
                )
            }
        }

        when {
            // Loading takes priority, so a reload hides the old dashboard and any earlier error
            // until it finishes.
            isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            errorMsg != null -> Box(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(errorMsg!!, color = Abior.accentPrimary, fontSize = 13.sp)
            }
            else -> dashboard?.let { dto ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp, 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The same holders the effect reads are passed down, so changes made in the
                    // list feed straight back into this screen.
                    lazyPreparacionContent(
                        dto = dto,
                        capacidad = capacidadState,
                        capacidadDialogOpen = capacidadDialogOpenState,
                        onTareaClick = onTareaClick,
                        scope = scope,
                        context = context,
                        aplicandoPropuesta = aplicandoPropuestaState,
                        localRefreshKey = localRefreshKeyState,
                        listScope = this,
                    )
                }
            }
        }
    }

    // The dialog sits outside the Column, so it shows in every state; saving closes it and bumps
    // the key to fetch fresh capacity and dashboard data.
    if (capacidadDialogOpen) {
        CapacidadEditorDialog(
            capacidad = capacidad,
            onDismiss = { capacidadDialogOpen = false },
            onSaved = {
                capacidadDialogOpen = false
                localRefreshKey += 1
            },
        )
    }
}
