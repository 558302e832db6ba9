/*
 * Renders a tappable header row with a tinted icon, a title, an optional badge and up to two small
 * action buttons, and shows or hides the content area below it with an animation. The open state
 * comes from the parent's `expanded` value or from remembered internal state. A header click flips
 * that state, a `LaunchedEffect` keyed on it runs the one-time loader, and `AnimatedVisibility`
 * follows it to show or hide the content.
 */
package art.abior.android.ui.shared

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AddLink
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

/**
 * Sección con header clickeable + expand/collapse arrow.
 * El contenido solo se muestra mientras la sección está expandida;
 * onFirstExpand se invoca la primera vez que se expande (para cargar datos lazily).
 *
 * Soporta opcionalmente un ícono "+" en el lado derecho del header para
 * disparar acciones como "Crear X".
 *
 * Soporta opcionalmente un ícono de link para vincular elementos existentes
 * (en vez de crear uno nuevo).
 *
 * Modo uncontrolled (default): usa estado interno para expandir/colapsar.
 * Modo controlled: cuando se pasan `expanded` y `onExpandedChange` juntos,
 * el estado lo gobierna el padre.
 */
@Composable
fun CollapsibleSection(
    icon: ImageVector,
    title: String,
    accent: Color = Abior.accentPrimary,
    defaultExpanded: Boolean = false,
    onFirstExpand: (suspend () -> Unit)? = null,
    badge: String? = null,
    modifier: Modifier = Modifier,
    expanded: Boolean? = null,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    createIconTint: Color = accent,
    onLinkClick: (() -> Unit)? = null,
    linkIconTint: Color = accent,
    content: @Composable () -> Unit,
) {
    // Controlled mode needs both values. Passing only `expanded = true` with `onExpandedChange =
    // null` falls back to internal state and ignores that `expanded`.
    val controlled = expanded != null && onExpandedChange != null
    var internalExpanded by remember { mutableStateOf(defaultExpanded) }
    // `controlled` already implies `expanded` is non-null, so the `!!` here depends on that check
    // staying in place.
    val isExpanded = if (controlled) expanded!! else internalExpanded
    // Starts at defaultExpanded, so a section that opens expanded never runs onFirstExpand, and
    // the caller must load that data itself.
    var hasExpandedOnce by remember { mutableStateOf(defaultExpanded) }

    // The effect restarts each time `isExpanded` changes and runs the suspend loader in its own
    // coroutine. If the section collapses mid-load, that coroutine is cancelled. Because the flag
    // is set before `invoke`, the loader is not run again on the next expand.
    LaunchedEffect(isExpanded) {
        if (isExpanded && !hasExpandedOnce) {
            hasExpandedOnce = true
            onFirstExpand?.invoke()
        }
    }

    // This one flag decides the header layout. With no actions, the title takes the leftover
    // width; with actions, a weighted spacer does, pushing the buttons to the right edge.
    val hasActions = onAdd != null || onLinkClick != null

    Column(modifier = modifier.fillMaxWidth()) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = Abior.bgElevated,
        ) {
            Row(
                modifier = Modifier
                    .clickable {
                        // The next value is taken from the resolved state. In controlled mode this
                        // only reports it to the parent, and the arrow and content change only
                        // once the parent passes the new `expanded` back.
                        val next = !isExpanded
                        if (controlled) onExpandedChange!!.invoke(next)
                        else internalExpanded = next
                    }
                    .padding(horizontal = 14.dp, vertical = 10.dp)
                    .then(if (!hasActions) Modifier.fillMaxWidth() else Modifier),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow points down while open and right while closed. The auto-mirrored right
                // arrow flips in right-to-left layouts.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = if (isExpanded) "Colapsar" else "Expandir",
                    modifier = Modifier.size(20.dp),
                    tint = accent,
                )
                Spacer(Modifier.width(6.dp))
                // This section icon is decorative, so it has no content description; the title
                // text carries the meaning.
                Icon(icon, null, modifier = Modifier.size(18.dp), tint = accent)
                Spacer(Modifier.width(8.dp))
                // `weight(1f)` is applied only when there are no action buttons, so the title and
                // the spacer at 129 never both claim the remaining width.
                Text(
                    title,
                    modifier = if (hasActions) Modifier else Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // A null or whitespace-only badge is skipped together with its leading spacer, so
                // no stray gap is left after the title.
                if (!badge.isNullOrBlank()) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        badge,
                        color = Abior.textMuted,
                        fontSize = 13.sp,
                    )
                }
                if (hasActions) {
                    Spacer(Modifier.weight(1f))
                    // The link button is placed before the add button. The 6dp gap at 146 is
                    // inserted only when both buttons are shown.
                    if (onLinkClick != null) {
                        // As a clickable child, this `Surface` consumes the tap, so pressing the
                        // button runs `onLinkClick` without toggling the section through the row's
                        // `clickable`.
                        Surface(
                            onClick = onLinkClick,
                            modifier = Modifier.size(28.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = linkIconTint.copy(alpha = 0.15f),
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    Icons.Outlined.AddLink,
                                    "Vincular existente",
                                    modifier = Modifier.size(18.dp),
                                    tint = linkIconTint
                                )
                            }
                        }
                        if (onAdd != null) Spacer(Modifier.width(6.dp))
                    }
                    if (onAdd != null) {
                        // Same 28dp button shape as the link button. Its background is
                        // `createIconTint` at 15% alpha, which defaults to `accent` like the link
                        // tint.
                        Surface(
                            onClick = onAdd,
                            modifier = Modifier.size(28.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = createIconTint.copy(alpha = 0.15f),
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(Icons.Outlined.Add, "Agregar", modifier = Modifier.size(18.dp), tint = createIconTint)
                            }
                        }
                    }
                }
            }
        }

        // Once the exit animation finishes, the content leaves composition, so any remembered
        // state inside `content` is lost on collapse and rebuilt on the next expand.
        AnimatedVisibility(visible = isExpanded) {
            Column(modifier = Modifier.padding(top = 6.dp)) { content() }
        }
    }
}
