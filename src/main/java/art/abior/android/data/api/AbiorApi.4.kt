package art.abior.android.data.api

import art.abior.android.data.model.AppReleaseDto
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.ChoicesResponse
import art.abior.android.data.model.DashboardInversionesDto
import art.abior.android.data.model.EventoDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.InverAceptacionDto
import art.abior.android.data.model.InverOfertaDto
import art.abior.android.data.model.InverSolicitudDto
import art.abior.android.data.model.InvitacionDto
import art.abior.android.data.model.IupDto
import art.abior.android.data.model.ManualDto
import art.abior.android.data.model.MessageDto
import art.abior.android.data.model.MiembroGrupoDto
import art.abior.android.data.model.ModuloDto
import art.abior.android.data.model.MonedaDto
import art.abior.android.data.model.MonederoDto
import art.abior.android.data.model.NotaConvDto
import art.abior.android.data.model.NotaDto
import art.abior.android.data.model.NotificacionDto
import art.abior.android.data.model.OficioDto
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.OrdenLineaDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PerfilUsuarioArtefaDto
import art.abior.android.data.model.PermisoGranularDto
import art.abior.android.data.model.PlanDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.model.ProcedPasoDto
import art.abior.android.data.model.ProcedimientoDto
import art.abior.android.data.model.ProcesoDto
import art.abior.android.data.model.PublicacionDto
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.RecordatorioDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.RequisicionDto
import art.abior.android.data.model.RequisicionLineaDto
import art.abior.android.data.model.RondaDto
import art.abior.android.data.model.Room
import art.abior.android.data.model.SistemaDto
import art.abior.android.data.model.SocioDto
import art.abior.android.data.model.SolicitudDesarDto
import art.abior.android.data.model.SuscripcionBlogDto
import art.abior.android.data.model.UserProfileResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit service for the backend; every method suspends and returns the raw Response, so callers
 * must check isSuccessful and the body themselves, as non-2xx codes do not throw here. Paths are
 * relative and resolve against the base URL given to the Retrofit builder.
 */
interface AbiorApi {

    @GET("finanzas/ingresos/")
    suspend fun getIngresos(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("inversiones/aceptaciones/")
    suspend fun getInverAceptacionesByOferta(@Query("oferta") ofertaId: String): Response<PaginatedResponse<InverAceptacionDto>>

    @GET("inversiones/ofertas/")
    suspend fun getInverOfertasBySolicitud(@Query("solicitud") solicitudId: String): Response<PaginatedResponse<InverOfertaDto>>

    @GET("inversiones/solicitudes/")
    suspend fun getInverSolicitudesByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<InverSolicitudDto>>

    /** Dashboard de inversiones de una entidad. */
    @GET("inversiones/dashboard/")
    suspend fun getInversionesDashboard(
        @Query("entidad") entidad: String,
        @Query("emprendimiento") emprendimiento: String,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<DashboardInversionesDto>

    @GET("perms/invitaciones/")
    suspend fun getInvitacionesByEmprendimiento(
        @Query("emprendimiento") empId: String,
        @Query("estado") estado: String,
    ): Response<PaginatedResponse<InvitacionDto>>

    @GET("perms/invitaciones/pendientes/")
    suspend fun getInvitacionesPendientes(): Response<PaginatedResponse<InvitacionDto>>

    /**
     * A null follow omits the parameter, leaving the server default; true or false are sent as
     * literal "true" or "false".
     */
    @GET("utils/iups/")
    suspend fun getIups(@Query("follow") follow: Boolean?): Response<PaginatedResponse<IupDto>>

    /**
     * The body type is nullable, so a successful response may carry no release at all; callers
     * must handle a null body even when the code is 2xx.
     */
    @GET("artefa/app-releases/latest/")
    suspend fun getLatestRelease(@Query("arver") arverId: String): Response<AppReleaseDto?>

    /** Busca el TestRelease más reciente de un TestArtefa */
    @GET("artefa/test-releases/latest/")
    suspend fun getLatestTestRelease(@Query("test_artefa") testArtefaId: String): Response<AppReleaseDto>

    /** Busca el TestRelease más reciente de un TestVersion */
    @GET("artefa/test-releases/latest/")
    suspend fun getLatestTestReleaseByVersion(@Query("test_version") testVersionId: String): Response<AppReleaseDto>

    @GET("marketing/leads/")
    suspend fun getLeadsMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * The dates are sent as plain strings with no formatting here, so callers must pass the format
     * the server expects.
     */
    @GET("contabilidad/libro-mayor/")
    suspend fun getLibroMayor(
        @Query("cuenta") cuenta: String,
        @Query("desde") desde: String,
        @Query("hasta") hasta: String,
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /** Fetch any endpoint by URL. */
    @GET
    suspend fun getListByUrl(@Url url: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("marketing/logos-marca/")
    suspend fun getLogosMarca(@Query("marca") marcaId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("artefa/manuales/")
    suspend fun getManualesByArtefacto(@Query("artefacto") artefactoId: String): Response<PaginatedResponse<ManualDto>>

    @GET("marketing/marcas/")
    suspend fun getMarcas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Mensajes de una conversación */
    @GET("chat/rooms/{id}/messages/")
    suspend fun getMessages(@Path("id") roomId: String): Response<List<MessageDto>>

    @GET("grupos/{id}/miembros/")
    suspend fun getMiembrosGrupo(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<MiembroGrupoDto>>

    @GET("blog/blogs/mis-blogs/")
    suspend fun getMisBlogs(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<PaginatedResponse<BlogDto>>

    /**
     * The limit caps how many past events come back; the result is a plain list, not a paginated
     * envelope.
     */
    @GET("desar/eventos/mis-pasados/")
    suspend fun getMisEventosPasados(@Query("limit") limit: Int, @Header("Cache-Control") cacheControl: String = "no-cache"): Response<List<EventoDto>>

    @GET("desar/eventos/mis-proximos/")
    suspend fun getMisEventosProximos(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<List<EventoDto>>

    /**
     * The body uses the choices envelope rather than the paginated one.
     */
    @GET("perms/gafetes/mis-humanos/")
    suspend fun getMisGafetesHumanos(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<ChoicesResponse<GafeteDto>>

    /**
     * A null value omits incluir_pasadas, leaving the server default.
     */
    @GET("utils/recordatorios/mis-proximos/")
    suspend fun getMisRecordatoriosProximos(
        @Query("incluir_pasadas") incluirPasadas: Boolean?,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<List<RecordatorioDto>>

    @GET("blog/suscripciones/mis-suscripciones/")
    suspend fun getMisSuscripcionesBlog(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<PaginatedResponse<SuscripcionBlogDto>>

    /**
     * The response is a raw map of tabs visible to the current user for that emprendimiento.
     */
    @GET("perms/permisos-seccion/mis-tabs/")
    suspend fun getMisTabs(@Query("emprendimiento") empId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Each null filter is left out of the query, so passing all nulls lists modules without those
     * filters.
     */
    @GET("diseno/modulos/")
    suspend fun getModulos(
        @Query("emprendimiento") empId: String?,
        @Query("artefacto") artefactoId: String?,
        @Query("obsoleto") obsoleto: Boolean?,
    ): Response<PaginatedResponse<ModuloDto>>

    @GET("finanzas/monedas/")
    suspend fun getMonedas(): Response<PaginatedResponse<MonedaDto>>

    @GET("finanzas/cuentas/{id}/")
    suspend fun getMonedero(@Path("id") id: String): Response<MonederoDto>

    @GET("finanzas/cuentas/")
    suspend fun getMonederos(): Response<PaginatedResponse<MonederoDto>>

    @GET("finanzas/movimientos/")
    suspend fun getMovimientos(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Obtiene mi clave de chat E2EE */
    @GET("chat/e2ee/me/key/")
    suspend fun getMyChatKey(): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/notas/{id}/")
    suspend fun getNota(@Path("id") id: String): Response<NotaDto>

    @GET("desar/notas/")
    suspend fun getNotas(@Query("page") page: Int): Response<PaginatedResponse<NotaDto>>

    @GET("inversiones/notas-convertibles/")
    suspend fun getNotasConvByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<NotaConvDto>>

    /** Obtiene las notificaciones. */
    @GET("utils/notificaciones/")
    suspend fun getNotificaciones(): Response<PaginatedResponse<NotificacionDto>>

    /**
     * Lista las ofertas de venta de acción de una entidad, filtradas por
     * estado.
     */
    @GET("inversiones/ofertas-venta-accion/")
    suspend fun getOfertasVentaAccion(
        @Query("entidad") entidadId: String,
        @Query("estado") estado: String,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("organizacion/oficios/")
    suspend fun getOficiosByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<OficioDto>>

    @GET("compras/ordenes/{id}/")
    suspend fun getOrden(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("compras/orden-lineas/")
    suspend fun getOrdenLineas(@Query("orden") ordenId: String): Response<PaginatedResponse<OrdenLineaDto>>

    /**
     * es_plantilla is always sent, so this call returns either template orders or non-template
     * orders, never both.
     */
    @GET("compras/ordenes/")
    suspend fun getOrdenesByProveedor(
        @Query("proveedor") proveedorId: String,
        @Query("es_plantilla") esPlantilla: Boolean,
    ): Response<PaginatedResponse<OrdenDto>>

    @GET("compras/ordenes/")
    suspend fun getOrdenesGeneradas(@Query("orden_origen") ordenOrigenId: String): Response<PaginatedResponse<OrdenDto>>

    @GET("marketing/paginas/")
    suspend fun getPaginas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("diseno/perfiles-usuario-artefa/{id}/")
    suspend fun getPerfilUsuarioArtefa(@Path("id") id: String): Response<PerfilUsuarioArtefaDto>

    @GET("marketing/perfiles/")
    suspend fun getPerfilesMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("diseno/perfiles-usuario-artefa/")
    suspend fun getPerfilesUsuarioArtefa(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("artefacto") artefacto: String? = null,
        @Query("arver") arver: String? = null,
        @Query("activo") activo: Boolean? = null,
        @Query("search") search: String? = null,
        @Query("page_size") pageSize: Int = 500,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<PerfilUsuarioArtefaDto>>

    /** Periodos contables, filtrados por ejercicio, emprendimiento y estado. */
    @GET("contabilidad/periodos/")
    suspend fun getPeriodos(
        @Query("ejercicio") ejercicio: String?,
        @Query("ejercicio__emprendimiento") emprendimiento: String?,
        @Query("estado") estado: String?,
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("perms/permisos-granulares/")
    suspend fun getPermisosGranulares(@Query("gafete") gafeteId: String): Response<PaginatedResponse<PermisoGranularDto>>

    @GET("desar/planes/{id}/dashboard/")
    suspend fun getPlanDashboard(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/planes/{id}/")
    suspend fun getPlanDetail(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * A null search omits the parameter, so every plan comes back, page by page; page numbering
     * follows the server's pagination.
     */
    @GET("desar/planes/")
    suspend fun getPlanes(
        @Query("page") page: Int,
        @Query("search") search: String?,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<PaginatedResponse<PlanDto>>

    /**
     * Hits the same path as getPlanes; archived plans are selected only by the status value the
     * caller passes, with ordering and page size set per call.
     */
    @GET("desar/planes/")
    suspend fun getPlanesArchivados(
        @Query("status") status: String,
        @Query("ordering") ordering: String,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<PlanDto>>

    @GET("desar/planes/")
    suspend fun getPlanesByArtefacto(
        @Query("artefacto") artefactoId: String
    ): Response<PaginatedResponse<PlanDto>>

    @GET("desar/planes/")
    suspend fun getPlanesByArver(
        @Query("arver") arverId: String
    ): Response<PaginatedResponse<PlanDto>>

    @GET("desar/planes/")
    suspend fun getPlanesByGrupo(
        @Query("grupo") grupoId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<PaginatedResponse<PlanDto>>

    @GET("desar/preparacion/dashboard/")
    suspend fun getPreparacionDashboard(
        @Query("emprendimiento") emprendimiento: String,
        @Query("dias") dias: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PreparacionDashboardDto>

    @GET("finanzas/prestamos-expedidos/")
    suspend fun getPrestamosExp(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("finanzas/prestamos-recibidos/")
    suspend fun getPrestamosRec(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("desar/procedpasos/{id}/")
    suspend fun getProcedPaso(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/procedpasos/{id}/versiones/")
    suspend fun getProcedPasoVersiones(@Path("id") id: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Pasos de procedimiento de un emprendimiento */
    @GET("desar/procedpasos/")
    suspend fun getProcedPasosByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<ProcedPasoDto>>

    /**
     * The object_id and content_type__model pair select steps attached to one object of a given
     * model. The model name must match what the server expects in that content-type lookup.
     */
    @GET("desar/procedpasos/")
    suspend fun getProcedPasosByProcedimiento(
        @Query("object_id") objectId: String,
        @Query("content_type__model") ctModel: String,
    ): Response<PaginatedResponse<ProcedPasoDto>>

    @GET("organizacion/procedimientos/{id}/")
    suspend fun getProcedimiento(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("organizacion/procedimientos/{id}/versiones/")
    suspend fun getProcedimientoVersiones(@Path("id") id: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("organizacion/procedimientos/")
    suspend fun getProcedimientosByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<ProcedimientoDto>>

    @GET("organizacion/procedimientos/")
    suspend fun getProcedimientosByProceso(
        @Query("proceso") procesoId: String
    ): Response<PaginatedResponse<ProcedimientoDto>>

    @GET("organizacion/procesos/{id}/")
    suspend fun getProceso(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("organizacion/procesos/{id}/releases/")
    suspend fun getProcesoReleases(@Path("id") id: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Versiones del proceso */
    @GET("organizacion/procesos/{id}/versiones/")
    suspend fun getProcesoVersiones(@Path("id") id: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("organizacion/procesos/")
    suspend fun getProcesosByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<ProcesoDto>>

    /** Obtiene el perfil del usuario actual */
    @GET("auth/me/")
    suspend fun getProfile(): Response<UserProfileResponse>

    @GET("diseno/propuestas/")
    suspend fun getPropuestas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("compras/proveedores/")
    suspend fun getProveedores(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("compras/proveedores/")
    suspend fun getProveedoresByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("social/publicaciones/")
    suspend fun getPublicaciones(@Query("page") page: Int): Response<PaginatedResponse<PublicacionDto>>

    @GET("desar/quehaceres/{id}/")
    suspend fun getQuehacerDetail(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Same paging and search behaviour as getPlanes, applied to quehaceres.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceres(
        @Query("page") page: Int,
        @Query("search") search: String?,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<PaginatedResponse<QuehacerDto>>

    @GET("desar/quehaceres/")
    suspend fun getQuehaceresArchivados(
        @Query("status") status: String,
        @Query("ordering") ordering: String,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<QuehacerDto>>

    /**
     * Lists the quehaceres of one plan, in a single page of up to pageSize items with the given
     * ordering.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceresByPlan(
        @Query("plan") planId: String,
        @Query("ordering") ordering: String,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<QuehacerDto>>

    /** Recurrencias de un objeto (modelo genérico). */
    @GET("utils/recurrencias/")
    suspend fun getRecurrencias(
        @Query("content_type_model") ctModel: String,
        @Query("object_id") objectId: String,
    ): Response<PaginatedResponse<RecurrenciaDto>>

    @GET("desar/reglas/{id}/")
    suspend fun getRegla(@Path("id") id: String): Response<ReglaDto>

    @GET("compras/requisiciones/{id}/")
    suspend fun getRequisicion(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("compras/requisicion-lineas/")
    suspend fun getRequisicionLineas(@Query("requisicion") requisicion: String): Response<PaginatedResponse<RequisicionLineaDto>>

    /**
     * Any null filter is omitted, so requisitions can be filtered by emprendimiento, status,
     * investment case, or any mix.
     */
    @GET("compras/requisiciones/")
    suspend fun getRequisiciones(
        @Query("emprendimiento") emprendimiento: String?,
        @Query("status") status: String?,
        @Query("caso_inversion") casoInversion: String?,
    ): Response<PaginatedResponse<RequisicionDto>>

    @GET("inversiones/rondas/{id}/")
    suspend fun getRonda(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("inversiones/rondas/")
    suspend fun getRondasByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<RondaDto>>

    /**
     * Returns the participants' public keys for the room as a raw map; its fields are read by the
     * caller.
     */
    @GET("chat/e2ee/rooms/{room_id}/keys/")
    suspend fun getRoomParticipantKeys(@Path("room_id") roomId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /** Salas de chat */
    @GET("chat/rooms/")
    suspend fun getRooms(): Response<List<Room>>

    @GET("logistica/salidas/")
    suspend fun getSalidas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("desar/sistemas/")
    suspend fun getSistemas(@Query("emprendimiento") empId: String): Response<PaginatedResponse<SistemaDto>>

    @GET("logistica/skus/")
    suspend fun getSkus(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("inversiones/socios/{id}/")
    suspend fun getSocio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("inversiones/socios/")
    suspend fun getSociosByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<SocioDto>>

    @GET("desar/solicitudes-desar/{id}/")
    suspend fun getSolicitudDesar(@Path("id") id: String): Response<SolicitudDesarDto>


}
