/*
 * Maps status keys to display data. statusColor and statusLabel convert a key by exact,
 * case-sensitive string match, with fallbacks for anything else. ALL_STATUSES builds the picker
 * entries by calling statusColor for each key, so its colours always match statusColor. Its
 * labels, however, are literal copies of statusLabel's, so changing one label means changing both.
 * statusOrder is a separate priority order that differs from the picker order.
 */
package art.abior.android.ui.tasks

import androidx.compose.ui.graphics.Color

// ── Status visuals ────────────────────────────────────────────────────────────

/** Status keys ordered with active/important ones first */
val statusOrder: List<String> = listOf(
    "en_proceso",
    "con_impedimento",
    "en_preparacion",
    "agendado",
    "para_revision",
    "para_reestructurar",
    "pausado",
    "sin_iniciar",
    "terminado",
)

/** Ordered list for the picker */
val ALL_STATUSES: List<StatusDef> = listOf(
    StatusDef("sin_iniciar",        "Sin iniciar",          statusColor("sin_iniciar")),
    StatusDef("en_preparacion",     "En preparacion",       statusColor("en_preparacion")),
    StatusDef("agendado",           "Agendado",             statusColor("agendado")),
    StatusDef("en_proceso",         "En ejecución",         statusColor("en_proceso")),
    StatusDef("pausado",            "Pausado",              statusColor("pausado")),
    StatusDef("con_impedimento",    "Con impedimento",      statusColor("con_impedimento")),
    StatusDef("para_revision",      "Para revision",        statusColor("para_revision")),
    StatusDef("para_reestructurar", "Para reestructurar",   statusColor("para_reestructurar")),
    StatusDef("terminado",          "Terminado",            statusColor("terminado")),
)

/**
 * Any unlisted key or null gets the same grey as "sin_iniciar". For example,
 * statusColor("Terminado") is grey because of the capital T, so unknown statuses look not started.
 */
fun statusColor(s: String?): Color {
    return when (s) {
        "sin_iniciar"        -> Color(0xFF9E9E9E)
        "en_preparacion"     -> Color(0xFFFF9800)
        "agendado"           -> Color(0xFF2196F3)
        "en_proceso"         -> Color(0xFF00BCD4)
        "pausado"            -> Color(0xFFFFC107)
        "con_impedimento"    -> Color(0xFFE53935)
        "para_revision"      -> Color(0xFFAB47BC)
        "para_reestructurar" -> Color(0xFFFF5722)
        "terminado"          -> Color(0xFF4CAF50)
        else                 -> Color(0xFF9E9E9E)
    }
}

/**
 * An unlisted key is returned unchanged: statusLabel("cancelado") gives "cancelado". Only null
 * becomes "Desconocido".
 */
fun statusLabel(s: String?): String {
    return when (s) {
        "sin_iniciar"        -> "Sin iniciar"
        "en_preparacion"     -> "En preparacion"
        "agendado"           -> "Agendado"
        "en_proceso"         -> "En ejecución"
        "pausado"            -> "Pausado"
        "con_impedimento"    -> "Con impedimento"
        "para_revision"      -> "Para revision"
        "para_reestructurar" -> "Para reestructurar"
        "terminado"          -> "Terminado"
        else                 -> s ?: "Desconocido"
    }
}
