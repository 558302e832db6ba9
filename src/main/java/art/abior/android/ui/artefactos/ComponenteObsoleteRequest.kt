package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ComponenteDto

/** Pide al servidor que marque el componente como obsoleto. */
internal class ComponenteObsoleteRequest(private val comp: ComponenteDto) {
    /**
     * The result is returned unchecked; callers decide what a failed response means.
     */
    suspend operator fun invoke() = ApiClient.api.hacerComponenteObsoleto(comp.id)
}
