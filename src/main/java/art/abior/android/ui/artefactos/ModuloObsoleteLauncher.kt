/*
 * Lets non-suspending UI code start the module obsolete-marking job, which sends the request and
 * updates the list.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.ModuloDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** scope.launch → ModuloObsoleteJob(mod, modulos).run(). */
internal class ModuloObsoleteLauncher(
    private val scope: CoroutineScope,
    private val mod: ModuloDto,
    private val modulos: MutableState<List<ModuloDto>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Each call builds a new job; repeated taps repeat the request.
            ModuloObsoleteJob(mod, modulos).run()
        }
    }
}
