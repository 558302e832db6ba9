/*
 * Holds one editable table row and turns its edits into a partial update: fromDto builds the
 * starting draft, and diff against that draft keeps only the changed fields.
 */
package art.abior.android.ui.tasks.preparacion

import art.abior.android.data.model.PreparacionTareaPendienteDto

/**
 * Valores editables de una fila de la tabla. Las fechas van como texto: las de inicio y fin en ISO
 * con offset, la fecha límite como `yyyy-MM-dd`; una cadena vacía es "sin fecha".
 */
data class TareaDraft(
    val alias: String,
    val estTiempo: Double,
    val limiteTiempo: Double,
    val fechaInicio: String,
    val fechaFin: String,
    val fechaLimite: String,
) {
    /** Solo los campos que cambiaron respecto a [original], con los nombres del API de tareas. */
    fun diff(original: TareaDraft): Map<String, Any> = buildMap {
        // Each field is compared by value, so an unchanged row gives an empty map. A date cleared
        // to "" differs from a set one and is sent as an empty string.
        if (alias != original.alias) put("alias", alias)
        if (estTiempo != original.estTiempo) put("est_tiempo", estTiempo)
        if (limiteTiempo != original.limiteTiempo) put("limite_tiempo", limiteTiempo)
        if (fechaInicio != original.fechaInicio) put("fecha_inicio", fechaInicio)
        if (fechaFin != original.fechaFin) put("fecha_fin", fechaFin)
        if (fechaLimite != original.fechaLimite) put("fecha_limite", fechaLimite)
    }

    companion object {
        /**
         * Null dates become "", and the fecha límite keeps only its first ten characters, the
         * yyyy-MM-dd part of a longer timestamp.
         */
        fun fromDto(t: PreparacionTareaPendienteDto) = TareaDraft(
            alias = t.alias,
            estTiempo = t.estTiempo,
            limiteTiempo = t.limiteTiempo,
            fechaInicio = t.fechaInicioActual.orEmpty(),
            fechaFin = t.fechaFinActual.orEmpty(),
            fechaLimite = t.fechaLimite?.take(10).orEmpty(),
        )
    }
}
