/*
 * Creates a recurring purchase subscription through a chain of API calls. A template order is
 * created first, because its id is needed by every later request. Article lines, free lines, a
 * recurrence for the order and optional reminders then follow, each reminder getting its own
 * recurrence. A shared counter keeps line positions continuous across both kinds of line. Only a
 * failed order request or a thrown exception stops the chain; the later steps mostly swallow their
 * failures.
 */
package art.abior.android.ui.compras

import android.content.Context
import android.widget.Toast
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Toasts are shown on the caller's dispatcher after each IO switch returns, so this should be
 * called from a main-thread coroutine.
 */
internal suspend fun Context.crearSuscripcion(
    totalLineas: Int,
    proveedorId: String,
    emprendimientoId: String,
    alias: String,
    desc: String,
    monederoId: String,
    entidadId: String,
    artefactoId: String,
    arverId: String,
    planId: String,
    cantidades: Map<String, Double>,
    articulos: List<Map<String, Any>>,
    lineasLibres: List<LineaLibre>,
    frecuencia: String,
    cada: String,
    fechaInicio: String,
    fechaFin: String,
    diasAntes: String,
    recordarDiaMismo: Boolean,
    recordarAntes: Boolean,
    onCreated: (String) -> Unit,
    setSaving: (Boolean) -> Unit
) {
    try {
        val api = ApiClient.api

        // Paso 1: Crear orden plantilla
        val ordenBody = buildMap<String, Any> {
            // Blank optional values are left out of the body rather than sent as empty strings.
            put("alias", alias); if (desc.isNotBlank()) put("desc", desc)
            put("proveedor", proveedorId)
            if (emprendimientoId.isNotBlank()) put("emprendimiento", emprendimientoId)
            put("es_plantilla", true)
            put("status", "borrador")  // Las plantillas arrancan en borrador
            if (monederoId.isNotBlank()) put("monedero", monederoId)
            if (entidadId.isNotBlank()) put("entidad", entidadId)
            if (artefactoId.isNotBlank()) put("artefacto", artefactoId)
            if (arverId.isNotBlank()) put("arver", arverId)
            if (planId.isNotBlank()) put("plan", planId)
        }

        val ordenResp = withContext(Dispatchers.IO) { crearOrdenCall(api, ordenBody) }
        if (!ordenResp.isSuccessful) {
            Toast.makeText(this@crearSuscripcion, "Error creando orden plantilla (HTTP ${ordenResp.code()})", Toast.LENGTH_LONG).show()
            setSaving(false); return
        }
        // A missing body or id gives an empty string, which is then passed unchanged to the line,
        // recurrence and reminder requests.
        val ordenId = ordenResp.body()?.id ?: ""

        // Paso 2: Crear lineas de CatalogoArticulo
        var idx = 0
        // Entries with zero or negative quantity are skipped and do not use up a position; the
        // map's iteration order sets orden_index.
        for ((artId, qty) in cantidades.filter { it.value > 0 }) {
            val art = articulos.find { it["id"] == artId }
            // Accepts a numeric or a numeric-string cost, so "12.5" becomes 12.5. A non-numeric
            // string or an article that isn't found gives 0.0.
            val costo = (art?.get("costo") as? Number)?.toDouble() ?: (art?.get("costo") as? String)?.toDoubleOrNull() ?: 0.0
            val descripcion = art?.get("alias") as? String ?: ""
            val linea = mapOf("orden" to ordenId, "articulo" to artId, "descripcion" to descripcion,
                "cantidad" to qty, "costo_unitario" to costo, "orden_index" to idx)
            // A failed line is ignored, but idx still advances, so later lines keep their planned
            // positions.
            runCatching { withContext(Dispatchers.IO) { crearLineaOrdenCall(api, linea) } }
            idx++
        }

        // Paso 3: Crear lineas libres
        for (libre in lineasLibres) {
            // Free lines carry no article and continue the numbering, so two article lines (0, 1)
            // are followed by free lines from 2.
            val linea = mapOf("orden" to ordenId, "descripcion" to libre.descripcion,
                "cantidad" to libre.cantidad, "costo_unitario" to libre.costo, "orden_index" to idx)
            runCatching { withContext(Dispatchers.IO) { crearLineaOrdenCall(api, linea) } }
            idx++
        }

        // Paso 4: Crear recurrencia
        val recBody = buildMap<String, Any> {
            put("content_type_model", "orden")
            put("object_id", ordenId)
            // A non-numeric interval falls back to 1.
            put("frecuencia", frecuencia); put("cada", cada.toIntOrNull() ?: 1)
            put("fecha_inicio", fechaInicio)
            if (fechaFin.isNotBlank()) put("fecha_fin", fechaFin)
        }

        val recResp = withContext(Dispatchers.IO) { crearRecurrenciaCall(api, recBody) }
        // A failed recurrence only changes the message; onCreated still runs afterwards.
        if (recResp.isSuccessful) {
            Toast.makeText(this@crearSuscripcion, "Suscripcion creada con $totalLineas producto(s)", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this@crearSuscripcion, "Suscripcion creada, pero fallo la recurrencia (HTTP ${recResp.code()})", Toast.LENGTH_LONG).show()
        }

        // Paso 5: Crear recordatorios si el usuario los activo
        val frecInt = cada.toIntOrNull() ?: 1
        // A non-numeric value gives 0, which turns off the early reminder.
        val diasOffset = diasAntes.toIntOrNull() ?: 0
        // Reminder errors, including date parse failures, are kept from the outer catch. If the
        // first reminder throws, the second is not attempted.
        runCatching {
            // Recordatorio del dia de pago
            if (recordarDiaMismo) crearRecordatorioPeriodico(
                ordenId, emprendimientoId, frecInt, alias, api, frecuencia,
                titulo = "Hoy se paga: $alias",
                fechaHoraLocal = fechaInicio
            )
            // Recordatorio anticipado X dias antes
            if (recordarAntes && diasOffset > 0) {
                // A start on the 10th with diasOffset 3 gives the 7th, and the recurrence for this
                // reminder starts from that earlier date.
                val fechaAntes = fechaMenosDias(fechaInicio, diasOffset)
                crearRecordatorioPeriodico(
                    ordenId, emprendimientoId, frecInt, alias, api, frecuencia,
                    titulo = "En $diasOffset dia(s) se paga: $alias",
                    fechaHoraLocal = fechaAntes
                )
            }
        }

        onCreated(ordenId)
    } catch (e: Exception) {
        // Catches failures from the order and recurrence calls. A null message shows as "Error:
        // null".
        Toast.makeText(this@crearSuscripcion, "Error: ${e.message}", Toast.LENGTH_LONG).show()
        setSaving(false)
    }
}

/** Crea un recordatorio tipo=periodico y le asocia una recurrencia. */
private suspend fun crearRecordatorioPeriodico(
    ordenId: String,
    emprendimientoId: String,
    frecInt: Int,
    alias: String,
    api: AbiorApi,
    frecuencia: String,
    titulo: String,
    fechaHoraLocal: String   // "YYYY-MM-DD"
) {
    val recRecordatorioBody = mapOf(
        "content_type_model" to "recordatorio",
        "object_id" to "00000000-0000-0000-0000-000000000000"
    )
    // Crear el recordatorio primero
    val fechaHoraIso = "${fechaHoraLocal}T09:00:00"  // 9am por defecto
    val recordatorioBody = mapOf<String, Any?>(
        "alias" to titulo,
        "desc" to "Suscripcion: $alias",
        "tipo" to "periodico",
        "alcance" to "personal",
        "activo" to true,
        "fecha_hora" to fechaHoraIso,
        "content_type_model" to "compras.orden",
        "object_id" to ordenId,
        if (emprendimientoId.isNotBlank()) "emprendimiento" to emprendimientoId else "_unused" to null
    ).filterKeys { it != "_unused" }

    val recordResp = withContext(Dispatchers.IO) {
        api.createRecordatorio(recordatorioBody)
    }
    // Each failure here ends the chain silently, so no recurrence is created without a reminder
    // id.
    if (!recordResp.isSuccessful) return
    // The id must be a String in the response map, otherwise the function returns.
    val recordatorioId = recordResp.body()?.get("id") as? String ?: return

    // Crear recurrencia para este recordatorio
    val rBody = mapOf(
        "content_type_model" to "utils.recordatorio",
        "object_id" to recordatorioId,
        "frecuencia" to frecuencia,
        "cada" to frecInt,
        "fecha_inicio" to fechaHoraLocal
    )
    // Uses the same frecuencia and cada as the order, starting on the reminder's own date.
    val rResp = withContext(Dispatchers.IO) { api.crearRecurrencia(rBody) }
    if (!rResp.isSuccessful) return

    val recurId = rResp.body()?.get("id") as? String
    if (recurId.isNullOrBlank()) return
    // Actualizar el recordatorio con el recurrencia_id
    runCatching {
        withContext(Dispatchers.IO) {
            api.patchGenericObject(
                "utils/recordatorios/$recordatorioId/",
                mapOf("recurrencia" to recurId)
            )
        }
    }
}

/** Resta dias a una fecha "YYYY-MM-DD" y la devuelve en el mismo formato. */
private fun fechaMenosDias(fecha: String, dias: Int): String =
    java.time.LocalDate.parse(fecha).minusDays(dias.toLong()).toString()
