/*
 * Builds the CREDACS list section that screens add to a lazy list, plus a helper that fetches the
 * credacs for one context object. The caller loads a list with loadCredacsByContext and passes it
 * to credacsSubTabContent, which emits a session banner item, then either an empty-state text or
 * one card per credac. The banner reads the shared CredacSession and MasterKeyManager state,
 * registering a lock listener and checking for a keypair off the main thread. Only the banner
 * composable holds mutable state; the list items are stateless and report taps through the
 * caller's callbacks.
 */
package art.abior.android.ui.credacs

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.crypto.MasterKeyManager
import art.abior.android.data.CredacSession
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CredacDto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lazy list content for a CREDACS sub-tab across any context.
 * Caller is responsible for fetching credacs.
 *
 * Shows a session banner while the encrypted session is locked.
 */
fun LazyListScope.credacsSubTabContent(
    credacs: List<CredacDto>,
    onCredacClick: (CredacDto) -> Unit,
    onAddClick: () -> Unit,
) {
    // The banner is always added as an item, even when it decides to draw nothing, so the list
    // items that follow keep a stable position.
    item { CredacsSubTabSessionBanner(credacs) }

    if (credacs.isEmpty()) {
        item { CredacEmpty() }
    } else {
        // Keys come from each credac's id, so ids must be unique within the list; Compose lazy
        // lists reject duplicate keys.
        items(credacs.size, key = { credacs[it].id }) { idx ->
            CredacListItem(credacs[idx]) { onCredacClick(credacs[idx]) }
        }
    }
}

/**
 * Decides whether to show a lock or setup prompt and which one, hiding itself while the session is
 * unlocked or when no listed credac uses an encrypted access type.
 */
@Composable
private fun CredacsSubTabSessionBanner(credacs: List<CredacDto>) {
    // Callback supplied from above through a composition local; it becomes the banner's click
    // action when no keypair exists.
    val onNeedsSetup = LocalNeedsCredacKeypairSetup.current
    // Read once when first composed; later changes come only from the lock listener below or from
    // this banner's unlock dialog.
    var isUnlocked by remember { mutableStateOf(CredacSession.isUnlocked()) }
    // Null means the keypair check is still running, which keeps the banner hidden until the
    // answer arrives.
    var hasKeypair by remember { mutableStateOf<Boolean?>(null) }
    var showUnlockDialog by remember { mutableStateOf(false) }

    // Both effects sit before the early returns so the lock listener stays registered while
    // unlocked; otherwise a later lock would never hide the list behind the banner again.
    DisposableEffect(Unit) {
        val l: () -> Unit = { isUnlocked = false }
        CredacSession.addLockListener(l)
        onDispose { CredacSession.removeLockListener(l) }
    }
    // The keypair lookup runs on the IO dispatcher, so any storage access it does stays off the
    // main thread.
    LaunchedEffect(Unit) {
        hasKeypair = withContext(Dispatchers.IO) { MasterKeyManager.hasKeypair() }
    }

    // An unlocked session needs no prompt, so nothing is drawn.
    if (isUnlocked) return

    // Solo mostrar el banner si no hay credacs o si alguno depende de la master key.
    val hayEnvelope = credacs.isEmpty() || credacs.any {
        // Example: a list holding only "legacy" or "personal_aislado" credacs matches none of
        // these three types, so hayEnvelope is false and no banner appears; an empty list still
        // shows it.
        it.tipoAcceso in listOf("personal", "compartido_directo", "compartido_curso")
    }
    if (!hayEnvelope) return

    // The dialog can only be opened from the "true" branch below, so it appears only when a
    // keypair exists; a successful unlock flips isUnlocked and the next recomposition returns
    // early.
    if (showUnlockDialog) {
        MasterKeyUnlockDialog(
            contextoDescripcion = "para ver tus Credacs cifrados",
            onDismiss = { showUnlockDialog = false },
            onUnlocked = { showUnlockDialog = false; isUnlocked = true },
        )
    }

    // A missing keypair leads to setup, while an existing one leads to the unlock dialog.
    val data = when (hasKeypair) {
        null -> return
        false -> SessionBannerData(
            title = "Bienvenido a tus Credacs cifrados",
            body = "Configura tu master packkey una vez para crear y ver Credacs cifrados.",
            actionLabel = "Configurar mi master packkey",
            onClick = onNeedsSetup,
        )
        true -> SessionBannerData(
            title = "Tu sesion cifrada esta bloqueada",
            body = "Desbloquea tu sesion para ver tus Credacs.",
            actionLabel = "Desbloquear",
            onClick = { showUnlockDialog = true },
        )
    }

    // The whole card is clickable, so the arrow label is only a visual hint and has no separate
    // handler.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = data.onClick),
        color = MaterialTheme.colorScheme.tertiaryContainer,
        tonalElevation = 1.dp,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Outlined.LockOpen, null,
                tint = MaterialTheme.colorScheme.onTertiaryContainer,
            )
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    data.title,
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    data.body,
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "${data.actionLabel} →",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
private fun CredacEmpty() {
    Text(
        "Sin credacs todavia.",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        color = Abior.textMuted,
        fontSize = 13.sp,
    )
}

/**
 * Shows one credac as a card with its alias, an optional reminder line and a coloured access-type
 * tag; the click is passed straight through.
 */
@Composable
private fun CredacListItem(credac: CredacDto, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = Abior.bgElevated,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Abior.accentPrimary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Lock, null,
                    modifier = Modifier.size(20.dp),
                    tint = Abior.accentPrimary,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    credac.alias,
                    color = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Blank or whitespace-only reminders are skipped, and the null check lets the
                // smart-cast value be passed to Text as a non-null String.
                if (!credac.recordatorio.isNullOrBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        credac.recordatorio,
                        color = Abior.textMuted,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // Indicador de tipo de acceso
            val tagLabel = when (credac.tipoAcceso) {
                "personal" -> "Personal"
                "compartido_directo" -> "Directo"
                "compartido_curso" -> "Por curso"
                "legacy" -> "Legacy"
                "personal_aislado" -> "Aislado"
                else -> credac.tipoAcceso
            }
            // The two types outside the banner's encrypted list, "legacy" and "personal_aislado",
            // get a separate fixed colour; any other value, including unknown ones shown by their
            // raw name, uses the accent colour.
            val tagColor = when (credac.tipoAcceso) {
                "legacy", "personal_aislado" -> Color(0xFFFF9800)
                else -> Abior.accentPrimary
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(tagColor.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                Text(
                    tagLabel,
                    color = tagColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Generic loader for credacs by context+id. Used by screens building a CREDACS sub-tab.
 */
suspend fun loadCredacsByContext(context: String, objectId: String): List<CredacDto> {
    // Picks the endpoint matching the context name and returns the results from the response body.
    val api = ApiClient.api
    val resp = withContext(Dispatchers.IO) {
        // An unknown context throws IllegalArgumentException, which leaves withContext and reaches
        // the caller instead of becoming an empty list.
        when (context) {
            "estacion" -> api.getCredacsByEstacion(objectId)
            "entidad" -> api.getCredacsByEntidad(objectId)
            "arver" -> api.getCredacsByArver(objectId)
            "artefacto" -> api.getCredacsByArtefacto(objectId)
            "emprendimiento" -> api.getCredacsByEmprendimiento(objectId)
            else -> throw IllegalArgumentException("Context invalido: $context")
        }
    }
    // A failed response and a successful one with no body both become an empty list, so callers
    // cannot tell an error apart from having no credacs, and the banner then treats the result as
    // empty.
    return if (resp.isSuccessful) resp.body()?.results ?: emptyList() else emptyList()
}
