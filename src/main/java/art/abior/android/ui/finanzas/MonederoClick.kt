/*
 * Wraps a monedero's id into a no-argument click callback that reads it when invoked.
 */
package art.abior.android.ui.finanzas

import art.abior.android.data.model.MonederoDto

fun MonederoClick(onMonederoClick: (String) -> Unit, monedero: MonederoDto): () -> Unit =
    { onMonederoClick(monedero.id) }
