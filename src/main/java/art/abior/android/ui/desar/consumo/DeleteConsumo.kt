package art.abior.android.ui.desar.consumo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ConsumoDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteConsumo(
    dto: ConsumoDto,
    refreshKey: MutableIntState, error: MutableState<String?>,
) {
    try {
        withContext(Dispatchers.IO) { ApiClient.api.deleteConsumo(dto.id) }
        // Bumping refreshKey triggers a refetch that bypasses the cache. If the call throws, the
        // key stays unchanged and the exception message becomes the error.
        refreshKey.intValue++
    } catch (e: Exception) { error.value = e.message }
}
