/*
 * Decodes one calendar day: a saldo amount and its cobros_pagos event list.
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class CalDayDto(
    val saldo: Double,
    @SerializedName("cobros_pagos") val cobrosPagos: List<CalDayEventDto>,
)
