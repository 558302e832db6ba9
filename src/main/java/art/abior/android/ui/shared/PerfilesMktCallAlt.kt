/*
 * Fetches PerfilesMkt for the id currently held in a Compose state.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi

/**
 * The state's value is read once, as the request starts.
 */
private suspend fun perfilesMktCall(api: AbiorApi, resolvedEmpIdState: MutableState<String>) = api.getPerfilesMkt(resolvedEmpIdState.value)
