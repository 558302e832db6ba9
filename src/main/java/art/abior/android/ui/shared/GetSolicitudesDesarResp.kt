package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.SolicitudDesarDto
import retrofit2.Response

/**
 * Lista las solicitudes scopeadas al parent; `cc` se pasa en todos los casos.
 */
internal suspend fun getSolicitudesDesarResp(
    api: AbiorApi,
    parentType: SolicitudesParentType,
    parentId: String?,
    cc: String?,
): Response<PaginatedResponse<SolicitudDesarDto>> {
    // Every parent type but entidad filters by parentId (guardarSolicitudDesar files a solicitud under
    // no entidad); entidad sends page size 0.
    return when (parentType) {
        SolicitudesParentType.EMPRENDIMIENTO ->
            api.getSolicitudesDesar(emprendimiento = parentId, pageSize = 100, cacheControl = cc)
        SolicitudesParentType.ARTEFACTO ->
            api.getSolicitudesDesar(artefacto = parentId, pageSize = 100, cacheControl = cc)
        SolicitudesParentType.ARVER ->
            api.getSolicitudesDesar(arver = parentId, pageSize = 100, cacheControl = cc)
        SolicitudesParentType.ESTACION ->
            api.getSolicitudesDesar(estacion = parentId, pageSize = 100, cacheControl = cc)
        SolicitudesParentType.ENTIDAD ->
            api.getSolicitudesDesar(pageSize = 0, cacheControl = cc)
    }
}
