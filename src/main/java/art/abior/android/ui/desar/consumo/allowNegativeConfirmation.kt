/*
 * Hands the dto and requested amount to confirmar under the "allow_negative" strategy, along with
 * the caller's context, Gson and Compose state.
 */
package art.abior.android.ui.desar.consumo

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.model.ConsumoDto

import com.google.gson.Gson

suspend fun allowNegativeConfirmation(
    dto: ConsumoDto,
    pedida: Double,
    context: Context,
    gson: Gson,
    refreshKey: MutableIntState,
    conflict: MutableState<Triple<ConsumoDto, Double, Double>?>,
) {
    // confirmar takes dto and amount after the four shared arguments.
    confirmar(context, gson, refreshKey, conflict, dto, pedida, "allow_negative")
}
