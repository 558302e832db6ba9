/*
 * Wraps the component obsolete-marking job as a no-argument function, so a click can start it
 * without suspending.
 */
package art.abior.android.ui.artefactos

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.ComponenteDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** scope.launch → ComponenteObsoleteJob(comp, componentes).run(). */
internal class ComponenteObsoleteLauncher(
    private val scope: CoroutineScope,
    private val comp: ComponenteDto,
    private val componentes: MutableState<List<ComponenteDto>>
) : () -> Unit {
    override fun invoke() {
        // Returns immediately; the job runs in scope and stops if that scope is cancelled.
        scope.launch {
            ComponenteObsoleteJob(comp, componentes).run()
        }
    }
}
