package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ModuloDto

/** Pide al servidor que marque el módulo como obsoleto. */
internal class ModuloObsoleteRequest(private val mod: ModuloDto) {
    /**
     * The result is returned unchecked; callers decide what a failed response means.
     */
    suspend operator fun invoke() = ApiClient.api.hacerModuloObsoleto(mod.id)
}
