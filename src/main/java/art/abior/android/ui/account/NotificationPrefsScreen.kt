/*
 * Renders the push-notification preferences screen: on first composition it loads the global
 * toggles and a per-model status matrix through fetchResp and fetchMatrizResp, then shows them as
 * collapsible groups in a LazyColumn. Global toggles live in the prefs map and status switches in
 * statusMatriz, keyed "tipo/status"; both are Compose state, so any write re-renders the list.
 * Each switch change updates that state first and then persists it in a coroutine on the IO
 * dispatcher. While desactivarTodas is true, every other switch shows off and disabled, but the
 * stored values stay untouched.
 */
package art.abior.android.ui.account

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Assignment
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.PlaylistAddCheck
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each field string is used three ways: as the key read from the preferences response, as the key
 * in prefs, and as part of the LazyColumn item key "global_<field>".
 */
private val TOGGLES = listOf(
    ToggleDef("notif_fecha_activacion", "Fecha de activacion", "Al activarse", Icons.Outlined.CalendarMonth, Color(0xFF2196F3)),
    ToggleDef("notif_fecha_inicio", "Fecha de inicio", "Al iniciar", Icons.Outlined.PlayArrow, Color(0xFF4CAF50)),
    ToggleDef("notif_fecha_fin", "Fecha de fin", "Al terminar", Icons.Outlined.Stop, Color(0xFFFF9800)),
    ToggleDef("notif_fecha_limite", "Fecha limite", "Al acercarse la fecha limite", Icons.Outlined.Timer, Color(0xFFF44336)),
    ToggleDef("notif_cambio_status", "Cambio de status", "Al cambiar de status", Icons.Outlined.SwapHoriz, Color(0xFFAB47BC)),
    ToggleDef("notif_asignacion", "Asignacion", "Cuando me asignan", Icons.Outlined.PersonAdd, Color(0xFF00BCD4)),
)

/**
 * The boolean is read as s.recomendado; only plan rows use it, to show "Recomendado" as the
 * description. Here it is true for the first four statuses.
 */
private val STATUS_DEFS = listOf(
    StatusDef("en_proceso", "En ejecución", true),
    StatusDef("para_revision", "Para revision", true),
    StatusDef("con_impedimento", "Con impedimento", true),
    StatusDef("terminado", "Terminado", true),
    StatusDef("agendado", "Agendado", false),
    StatusDef("en_preparacion", "En preparacion", false),
    StatusDef("pausado", "Pausado", false),
    StatusDef("para_reestructurar", "Para reestructurar", false),
    StatusDef("sin_iniciar", "Sin iniciar", false),
)

/**
 * The key must match the "tipo" values in the status matrix response, because the matrix map and
 * saveStatus both use it as the first half of "tipo/status".
 */
private val MODELS = listOf(
    ModelPrefs("plan", "Planes", Icons.AutoMirrored.Outlined.Assignment, Color(0xFF2196F3)),
    ModelPrefs("quehacer", "Quehaceres", Icons.Outlined.Checklist, Color(0xFF00BCD4)),
    ModelPrefs("tarea", "Tareas", Icons.Outlined.PlaylistAddCheck, Color(0xFF4CAF50)),
)

@Composable
fun NotificationPrefsScreen(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
    // Stays true until both load blocks finish; the list renders only the header and a loading
    // text until then.
    var isLoading by remember { mutableStateOf(true) }
    val prefs = remember { mutableStateMapOf<String, Boolean>() }
    var desactivarTodas by remember { mutableStateOf(false) }
    // Expansion state per group. A missing "global" entry counts as expanded, while a missing
    // model key counts as collapsed.
    val expandedModels = remember { mutableStateMapOf<String, Boolean>() }
    // Keys join the model key and status key with a slash; for example, "tarea/pausado" holds
    // whether a move of a tarea to pausado sends a push.
    val statusMatriz = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Cargar datos de API
    LaunchedEffect(Unit) {
        try {
            val resp = withContext(Dispatchers.IO) { fetchResp() }
            if (resp.isSuccessful) {
                // A null body becomes an empty map, so every toggle falls back to its default
                // below.
                val d = resp.body() ?: emptyMap()
                // A missing or non-boolean desactivar_todas counts as false, and a missing toggle
                // field counts as true. On a failed response prefs stays empty, and the UI applies
                // the same true default through prefs[field] ?: true.
                desactivarTodas = d["desactivar_todas"] as? Boolean ?: false
                TOGGLES.forEach { prefs[it.field] = d[it.field] as? Boolean ?: true }
            }
        } catch (_: Exception) {}

        // Cargar matriz de status
        try {
            val matrizResp = withContext(Dispatchers.IO) { fetchMatrizResp() }
            if (matrizResp.isSuccessful) {
                val map = matrizResp.body()
                @Suppress("UNCHECKED_CAST")
                val results = map?.get("results") as? List<Map<String, Any>> ?: emptyList()
                results.forEach { item ->
                    val tipo = item["tipo"] as? String ?: return@forEach
                    val status = item["status"] as? String ?: return@forEach
                    val enabled = item["enabled"] as? Boolean ?: false
                    statusMatriz["$tipo/$status"] = enabled
                }
            }
        } catch (_: Exception) {}

        isLoading = false
    }

    // Optimistic write: the switch flips at once through prefs, then the request runs on IO. An
    // exception only shows a toast; the catch runs after withContext returns, back on the scope's
    // dispatcher.
    fun save(field: String, value: Boolean) {
        prefs[field] = value
        scope.launch {
            try { withContext(Dispatchers.IO) { savePreference(field, value) } }
            catch (_: Exception) { Toast.makeText(context, "Error al guardar", Toast.LENGTH_SHORT).show() }
        }
    }

    // Same optimistic pattern as save, but an exception writes !value back into the matrix, so the
    // switch returns to its prior position before the toast.
    fun saveStatus(tipo: String, status: String, value: Boolean) {
        statusMatriz["$tipo/$status"] = value
        scope.launch {
            try { withContext(Dispatchers.IO) { saveStatusValue(tipo, status, value) } }
            catch (_: Exception) { statusMatriz["$tipo/$status"] = !value; Toast.makeText(context, "Error al guardar", Toast.LENGTH_SHORT).show() }
        }
    }

    LazyColumn(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentPadding = PaddingValues(bottom = 32.dp)) {
        // Header
        item {
            AbiorTopBar {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null) }
                Text("Notificaciones push", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                NotificationBellAuto()
            }
        }

        if (isLoading) {
            item { Text("Cargando...", color = Abior.textMuted, modifier = Modifier.padding(20.dp)) }
            // Ends the LazyColumn builder early, so no group items are emitted while loading.
            return@LazyColumn
        }

        item { Spacer(modifier = Modifier.height(8.dp)) }

        // Preferencias generales
        item {
            ModelGroupHeader(Icons.Outlined.Settings, "Preferencias generales", Color(0xFF9E9E9E),
                expandedModels["global"] ?: true) { expandedModels["global"] = !(expandedModels["global"] ?: true) }
        }
        if (expandedModels["global"] ?: true) {
            item(key = "global_desactivar") {
                Surface(modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 16.dp, top = 4.dp, bottom = 4.dp),
                    shape = RoundedCornerShape(10.dp), color = if (desactivarTodas) Color(0xFFF44336).copy(alpha = 0.08f) else Color.Transparent) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp)) {
                        Box(modifier = Modifier.size(32.dp).background(Color(0xFFF44336).copy(alpha = 0.15f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                            Icon(Icons.Outlined.NotificationsOff, null, tint = Color(0xFFF44336), modifier = Modifier.size(16.dp))
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Desactivar todas", color = if (desactivarTodas) Color(0xFFF44336) else Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text("No recibir ninguna notificacion push", color = Abior.textMuted, fontSize = 11.sp)
                        }
                        // Local state changes before setAllDisabled is launched, so the other
                        // toggles grey out at once, whatever the call returns.
                        Switch(checked = desactivarTodas, onCheckedChange = { value ->
                                desactivarTodas = value
                                scope.launch {
                                    setAllDisabled(value)
                                }
                            },
                            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Color(0xFFF44336), uncheckedThumbColor = Abior.textMuted, uncheckedTrackColor = Abior.bgSurface))
                    }
                }
            }
            TOGGLES.forEach { toggle ->
                item(key = "global_${toggle.field}") {
                    // While everything is disabled, the toggle shows unchecked with a muted icon.
                    // prefs is not changed, so the saved values show again once desactivarTodas
                    // turns false. The guard in the callback mirrors enabled = false.
                    PrefToggle(toggle.icon, toggle.label, toggle.description, if (desactivarTodas) Abior.textMuted else toggle.color,
                        checked = if (desactivarTodas) false else (prefs[toggle.field] ?: true),
                        enabled = !desactivarTodas, onCheckedChange = { v -> if (!desactivarTodas) save(toggle.field, v) })
                }
            }
        }

        // Notificaciones por modelo
        item { Text("Notificaciones por modelo", color = Abior.textMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 4.dp)) }

        MODELS.forEach { model ->
            item(key = "header_${model.key}") {
                ModelGroupHeader(model.icon, model.label, model.color,
                    expandedModels[model.key] ?: false) { expandedModels[model.key] = !(expandedModels[model.key] ?: false) }
            }
            // Model groups start collapsed, so their status rows are only emitted after the header
            // is tapped.
            if (expandedModels[model.key] ?: false) {
                item(key = "hint_${model.key}") {
                    Text(
                        "Recibe un push cuando uno de tus ${model.label.lowercase()} (propios o de un agente AI tuyo) pase a estos estados:",
                        color = Abior.textMuted, fontSize = 12.sp,
                        modifier = Modifier.padding(start = 36.dp, end = 20.dp, top = 4.dp, bottom = 8.dp)
                    )
                }
                STATUS_DEFS.forEach { s ->
                    item(key = "${model.key}_${s.key}") {
                        val k = "${model.key}/${s.key}"
                        val checked = if (desactivarTodas) false else (statusMatriz[k] ?: false)
                        PrefToggle(Icons.Outlined.SwapHoriz, s.label,
                            if (model.key == "plan" && s.recomendado) "Recomendado" else "Cambio a este estado",
                            if (desactivarTodas) Abior.textMuted else model.color,
                            checked, enabled = !desactivarTodas,
                            onCheckedChange = { v -> if (!desactivarTodas) saveStatus(model.key, s.key, v) })
                    }
                }
            }
        }
    }
}

@Composable
private fun ModelGroupHeader(icon: ImageVector, label: String, color: Color, expanded: Boolean, onClick: () -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 3.dp).clickable { onClick() },
        shape = RoundedCornerShape(10.dp), color = Abior.bgElevated) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Icon(if (expanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                tint = color, modifier = Modifier.size(20.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Icon(icon, null, tint = color, modifier = Modifier.size(20.dp))
            Spacer(modifier = Modifier.width(10.dp))
            Text(label, color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun PrefToggle(icon: ImageVector, label: String, description: String, iconColor: Color,
    checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Surface(modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 16.dp, top = 1.dp, bottom = 1.dp),
        shape = RoundedCornerShape(10.dp), color = Color.Transparent) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            // The icon tile uses the row's iconColor at 12% alpha, so the muted color passed while
            // disabled also fades the tile.
            Box(modifier = Modifier.size(32.dp).background(iconColor.copy(alpha = 0.12f), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                Icon(icon, null, tint = iconColor, modifier = Modifier.size(16.dp))
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(label, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(description, color = Abior.textMuted, fontSize = 11.sp)
            }
            Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled,
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = iconColor,
                    uncheckedThumbColor = Abior.textMuted, uncheckedTrackColor = Abior.bgSurface,
                    disabledCheckedTrackColor = Abior.textMuted.copy(alpha = 0.3f), disabledUncheckedTrackColor = Abior.bgSurface.copy(alpha = 0.3f)))
        }
    }
}
