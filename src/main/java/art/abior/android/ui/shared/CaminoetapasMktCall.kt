package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi

// ═══ CaminoetapasMkt ═══
private suspend fun caminoetapasMktCall(api: AbiorApi, resolvedEmpIdState: MutableState<String>) = api.getCaminoetapasMkt(resolvedEmpIdState.value)
