package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi

// ═══ ContenidosMkt ═══
private suspend fun contenidosMktCall(api: AbiorApi, resolvedEmpIdState: MutableState<String>) = api.getContenidosMkt(resolvedEmpIdState.value)
