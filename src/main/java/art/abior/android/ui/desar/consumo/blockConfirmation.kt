/*
 * Hands the dto and amount to confirmar under the "block" strategy, sharing the caller's refresh
 * counter and conflict state holder.
 */
package art.abior.android.ui.desar.consumo

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.model.ConsumoDto

import com.google.gson.Gson

suspend fun blockConfirmation(
    dto: ConsumoDto,
    cant: Double,
    context: Context,
    gson: Gson,
    refreshKey: MutableIntState,
    conflict: MutableState<Triple<ConsumoDto, Double, Double>?>,
) {
    // Only the strategy string differs from the sibling wrappers.
    confirmar(context, gson, refreshKey, conflict, dto, cant, "block")
}
