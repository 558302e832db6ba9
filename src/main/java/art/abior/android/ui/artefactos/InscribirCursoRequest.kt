package art.abior.android.ui.artefactos

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CursoDto

/** Pide al servidor la inscripción en este curso. */
internal class InscribirCursoRequest(private val curso: CursoDto) {
    /**
     * The result is returned unchecked; callers decide what a failed response means.
     */
    suspend operator fun invoke() = ApiClient.api.inscribirCurso(curso.id)
}
