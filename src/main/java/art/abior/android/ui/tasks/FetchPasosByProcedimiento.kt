package art.abior.android.ui.tasks

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.ProcedPasoDto
import art.abior.android.data.model.ProcedimientoDto
import kotlin.collections.emptyList

/**
 * Fetches procedimiento steps for a single procedure.
 * Returns the procedure ID and its steps.
 */
suspend fun fetchPasosByProcedimiento(
    api: AbiorApi,
    p: ProcedimientoDto,
): Pair<String, List<ProcedPasoDto>> {
    val id = p.id
    val r = api.getProcedPasosByProcedimiento(id, "procedimiento")
    // A failed response or a missing body yields an empty step list rather than an error, so
    // callers cannot tell failure from no steps.
    val pasos = r.body()?.results ?: emptyList()
    return id to pasos
}
