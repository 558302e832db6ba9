/*
 * Suspending lookup of a chapter's sheets, keyed only by the chapter's id.
 */
package art.abior.android.ui.soporte

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.CapituloDto

internal suspend fun fetchHojas(api: AbiorApi, cap: CapituloDto) = api.getHojasByCapitulo(cap.id)
