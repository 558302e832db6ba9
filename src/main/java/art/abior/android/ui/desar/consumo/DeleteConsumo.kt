package art.abior.android.ui.desar.consumo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConsumoDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteConsumo(
    dto: ConsumoDto,
    refresh: () -> Unit, reportError: (String?) -> Unit,
) {
    try {
        withContext(Dispatchers.IO) { ApiClient.api.deleteConsumo(dto.id) }
        // refresh bumps refreshKey, which triggers a refetch that bypasses the cache. If the call
        // throws, the refresh is skipped and the exception message becomes the error.
        refresh()
    } catch (e: Exception) { reportError(e.message) }
}
