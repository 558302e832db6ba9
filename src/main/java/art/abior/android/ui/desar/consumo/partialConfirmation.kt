/*
 * Makes a single call to confirmar with the "partial" tag, passing through the caller's context,
 * Gson, refresh counter and conflict holder.
 */
package art.abior.android.ui.desar.consumo

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.model.ConsumoDto

import com.google.gson.Gson

/** Confirma la cantidad pedida con la estrategia "partial". */
suspend fun partialConfirmation(
    dto: ConsumoDto,
    pedida: Double,
    context: Context,
    gson: Gson,
    refreshKey: MutableIntState,
    conflict: MutableState<Triple<ConsumoDto, Double, Double>?>,
) {
    // Arguments are reordered here, with context and state first, then dto and amount.
    confirmar(context, gson, refreshKey, conflict, dto, pedida, "partial")
}
