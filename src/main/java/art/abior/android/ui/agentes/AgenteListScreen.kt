/*
 * Shows the list of agents as a screen with a header, a scrollable list of rows and a floating
 * create button. A LaunchedEffect keyed on refreshKey loads the agents on a background dispatcher
 * through fetchResponse and writes them into two pieces of remembered state, the list and a
 * loading flag. The body then picks between a spinner, an empty message and a LazyColumn of
 * AgenteRow items from that state. Navigation is left to the caller through the onBack,
 * onItemClick and onCreate callbacks.
 */
package art.abior.android.ui.agentes

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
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
import art.abior.android.data.model.AgenteDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.ui.shared.AgenteChip
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Listado de agentes.
 *
 * UX: header con back + título + 🔔; lista vertical con una fila por agente
 * (alias + desc_breve + chip de responsable); FAB para crear.
 *
 * Wire-up: refreshKey dispara re-fetch; con refreshKey > 0 la petición se
 * hace sin cache.
 */
@Composable
fun AgenteListScreen(
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onItemClick: (id: String) -> Unit = {},
    onCreate: () -> Unit = {},
    refreshKey: Int = 0,
) {
    // Kept across recompositions, so a failed or non-successful reload still shows the previously
    // loaded agents.
    var agentes by remember { mutableStateOf<List<AgenteDto>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the empty-list message before
    // any fetch has finished.
    var isLoading by remember { mutableStateOf(true) }

    // A change of refreshKey cancels any running load and starts a new one. For example, going
    // from 0 to 1 reloads and asks for no-cache, while the first run with 0 passes null.
    LaunchedEffect(refreshKey) {
        // Set again on every reload, so the list is hidden behind the spinner until this fetch
        // ends.
        isLoading = true
        try {
            // Tras un refresco explícito (refreshKey > 0) se pide sin cache.
            val cacheControl = if (refreshKey > 0) "no-cache" else null
            // The network call runs on Dispatchers.IO while the state writes around it stay on the
            // effect's own context.
            val resp = withContext(Dispatchers.IO) { fetchResponse(cacheControl = cacheControl) }
            // A non-successful response leaves the list as it was. A successful one with a null
            // body replaces it with an empty list.
            if (resp.isSuccessful) agentes = resp.body()?.results ?: emptyList()
        } catch (_: Exception) {
            // Ante un error se conserva la lista actual.
        }
        // Reached after both success and a caught exception, so the spinner always gives way to
        // either the list or the empty message.
        isLoading = false
    }

    // The Box lets the floating button be drawn over the Column's content instead of taking space
    // in it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxSize(),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Volver",
                        tint = Abior.textSecondary,
                    )
                }
                // The weight takes all remaining width, which pushes the notification bell to the
                // right edge of the header.
                Text(
                    text = "Agentes",
                    color = Abior.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 17.sp,
                    modifier = Modifier.weight(1f),
                )
                NotificationBellAuto()
            }

            when {
                // Loading is checked first, so the empty message only appears once a load has
                // finished with no agents.
                isLoading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = Abior.accentPrimary) }
                agentes.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "No hay agentes.\nCrea uno para darle memoria persistente a tu asistente AI.",
                        color = Abior.textMuted,
                        fontSize = 14.sp,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                ) {
                    // Each row passes its own agent's id to onItemClick, so the caller decides
                    // where a tap navigates.
                    items(agentes) { agente ->
                        AgenteRow(agente = agente, onClick = { onItemClick(agente.id) })
                    }
                }
            }
        }

        // Aligned to the bottom-end corner of the outer Box, so it stays in place while the list
        // scrolls beneath it.
        FloatingActionButton(
            onClick = onCreate,
            containerColor = Abior.accentPrimary,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(24.dp),
        ) { Icon(imageVector = Icons.Filled.Add, contentDescription = "Crear agente") }
    }
}

/**
 * Draws one agent as a rounded, clickable card with an icon, the alias, an optional one-line
 * description and a chip for the responsible person.
 */
@Composable
private fun AgenteRow(agente: AgenteDto, onClick: () -> Unit) {
    // The vertical padding comes before clickable, so the gap between cards is not part of the tap
    // target.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgSurface,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable(onClick = onClick),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.padding(12.dp),
        ) {
            Icon(
                imageVector = Icons.Outlined.SmartToy,
                contentDescription = null,
                tint = Abior.accentPrimary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(10.dp))
            // The weight lets the text column absorb extra width, which keeps the chip at the
            // row's end.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = agente.alias,
                    color = Abior.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 15.sp,
                )
                // When the description is null or blank, this line is omitted and only the alias
                // is shown.
                if (!agente.descBreve.isNullOrBlank()) {
                    Text(
                        text = agente.descBreve,
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
            }
            // The chip receives the responsible person's initials and name straight from the agent
            // record.
            AgenteChip(alias = "", responsableIniciales = agente.responsableIniciales, responsableNombre = agente.responsableNombre)
        }
    }
}

/**
 * Lista de agentes. Con cacheControl null la petición puede servirse de la caché HTTP.
 */
private suspend fun fetchResponse(cacheControl: String?): Response<PaginatedResponse<AgenteDto>> =
    ApiClient.api.getAgentes(cacheControl = cacheControl ?: "")
