package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi

// ═══ CaminosMkt ═══
private suspend fun caminosMktCall(api: AbiorApi, resolvedEmpIdState: MutableState<String>) = api.getCaminosMkt(resolvedEmpIdState.value)
