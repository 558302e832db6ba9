/*
 * Packs an unlockAislado call into a no-argument function object that captures the scope, the
 * Compose states and the credac. It can then be passed wherever a () -> Unit is expected.
 */
package art.abior.android.ui.credacs

import androidx.compose.runtime.MutableState

import art.abior.android.data.model.CredacDto

import kotlinx.coroutines.CoroutineScope

internal class UnlockAisladoAction(
    private val scope: CoroutineScope,
    private val passkeyAislado: MutableState<String>,
    private val error: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val credac: CredacDto,
    private val unlockedFields: MutableState<Map<String, String>>,
) : () -> Unit {
    /**
     * Each call passes the same captured MutableState references, so every invocation reads and
     * updates the same shared state.
     */
    override fun invoke() {
        unlockAislado(
            scope = scope,
            passkeyAislado = passkeyAislado,
            error = error,
            loading = loading,
            credac = credac,
            unlockedFields = unlockedFields
        )
    }
}
