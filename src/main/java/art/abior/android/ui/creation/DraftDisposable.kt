/*
 * Saves an editor draft when a Compose disposable effect ends. If drafting is allowed and any text
 * field has content, or a remote nota id was auto-saved, it builds the values from current state.
 * It then writes them under the draft key in a background coroutine.
 */
package art.abior.android.ui.creation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import art.abior.android.data.local.DraftStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class DraftDisposable(
    private val canDraft: Boolean,
    private val title: MutableState<String>,
    private val notaContent: MutableState<String>,
    private val planDescBreve: MutableState<String>,
    private val planDesc: MutableState<String>,
    private val tareaDesc: MutableState<String>,
    private val tareaPrompt: MutableState<String>,
    private val partTiempo: MutableState<String>,
    private val partDinero: MutableState<String>,
    private val partTokens: MutableState<String>,
    private val partDesc: MutableState<String>,
    private val autoSavedRemoteNotaId: MutableState<String?>,
    private val draftStore: DraftStore,
    private val draftKey: String
) : DisposableEffectResult {
    override fun dispose() {
        if (!canDraft) return
        if (draftHasContent(title, notaContent, planDescBreve, planDesc, tareaDesc, tareaPrompt, partTiempo, partDinero, partTokens, partDesc) || !autoSavedRemoteNotaId.value.isNullOrBlank()) {
            val values = buildDraftValues(title, notaContent, planDescBreve, planDesc, tareaDesc, tareaPrompt, partTiempo, partDinero, partTokens, partDesc, autoSavedRemoteNotaId)
            // The values are captured before launch, so the write uses the state as it was at
            // dispose. GlobalScope keeps the write from being bound to the disposed composition.
            GlobalScope.launch {
                saveDraftSnapshot(draftStore, draftKey, values)
            }
        }
    }
}
