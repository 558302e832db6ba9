/*
 * Orders tareas by fechaLimite ascending and puts undated tareas after all dated ones.
 */
package art.abior.android.ui.shared

import art.abior.android.data.model.TareaDto

/** Comparator por fecha_limite ASC con nulls último. */
internal object FechaLimiteComparator : Comparator<TareaDto> {
    override fun compare(a: TareaDto, b: TareaDto): Int = when {
        a.fechaLimite == null && b.fechaLimite == null -> 0
        a.fechaLimite == null -> 1
        // The null cases are settled first, so the final compareTo only sees two dates.
        b.fechaLimite == null -> -1
        else -> a.fechaLimite.compareTo(b.fechaLimite)
    }
}
