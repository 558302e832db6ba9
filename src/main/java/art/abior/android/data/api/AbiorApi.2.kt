package art.abior.android.data.api

import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.AgenteDto
import art.abior.android.data.model.AgenteKeypairDto
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.ArtefactoDto
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.ArverDto
import art.abior.android.data.model.AsignacionCasoAEmprendimientoDto
import art.abior.android.data.model.AsignacionCasoAPlanDto
import art.abior.android.data.model.AsignacionRondaACasoDto
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.CondicionanteDto
import art.abior.android.data.model.CorreoAvisoDto
import art.abior.android.data.model.CreateNotaRequest
import art.abior.android.data.model.CreateQuehacerRequest
import art.abior.android.data.model.CreateTareaRequest
import art.abior.android.data.model.DispatchIotBody
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.IotComandoBody
import art.abior.android.data.model.NotaDto
import art.abior.android.data.model.NotificacionDto
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.OrdenLineaDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PerfilUsuarioArtefaDto
import art.abior.android.data.model.PermisoGranularDto
import art.abior.android.data.model.ProcesoDto
import art.abior.android.data.model.PuestoDto
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.RecordatorioDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.data.model.ReglaCreateBody
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.RequisicionDto
import art.abior.android.data.model.RequisicionLineaDto
import art.abior.android.data.model.SistemaDto
import art.abior.android.data.model.SolicitudDesarDto
import art.abior.android.data.model.TareaDto
import art.abior.android.data.model.TicketDto
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorSetupResponse
import art.abior.android.data.model.TwoFactorStatusResponse
import kotlin.Unit
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AbiorApi {
    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("auth/token/")
    suspend fun getToken(@Body body: Map<String, String>): Response<Map<String, Any>>

    /**
     * Sends a TwoFactorSetupRequest and returns a TwoFactorSetupResponse. The disable endpoint
     * below uses the same request and response types, so only the path separates the two actions.
     */
    @POST("auth/2fa/")
    suspend fun confirm2faSetup(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    @POST("auth/2fa/disable/")
    suspend fun disable2fa(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    /**
     * The default Cache-Control header asks HTTP caches not to answer from a stored copy. The 2FA
     * status shown should reflect the latest server state.
     */
    @GET("auth/2fa/status/")
    suspend fun get2faStatus(
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<TwoFactorStatusResponse>

    // ── Organizacion ──────────────────────────────────────────────────────────

    @GET("organizacion/puestos/")
    suspend fun getPuestos(): Response<PaginatedResponse<PuestoDto>>

    /**
     * Returns only the page the server sends first; this call passes no page or page_size
     * parameter.
     */
    @GET("organizacion/procesos/")
    suspend fun getProcesos(): Response<PaginatedResponse<ProcesoDto>>

    /**
     * The body is an untyped map, so the caller owns the field names and value types. Entries with
     * null values are handed to the converter as-is; whether they are sent as JSON null depends on
     * its configuration.
     */
    @POST("organizacion/procesos/")
    suspend fun createProceso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any>>

    /**
     * Runs the process identified by id with the given body. The reply is an untyped map rather
     * than a ProcesoDto.
     */
    @POST("organizacion/procesos/{id}/ejecutar/")
    suspend fun ejecutarProceso(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * The reply is kept as Map<String, Any?> so that fields with null values can be read without a
     * DTO.
     */
    @POST("organizacion/procedimientos/")
    suspend fun createProcedimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Blog ──────────────────────────────────────────────────────────────────

    @GET("blog/blogs/")
    suspend fun getBlogs(): Response<PaginatedResponse<BlogDto>>

    @GET("blog/articulos/")
    suspend fun getArticulos(
        @Query("blog") blog: String? = null,
        @Query("status") status: String? = null,
        @Query("visibility") visibility: String? = null,
        @Query("page_size") pageSize: Int = ApiConfig.DEFAULT_PAGE_SIZE,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<ArticuloDto>>

    /**
     * Returns the typed article. A 404 shows up as an unsuccessful Response, not as an exception.
     */
    @GET("blog/articulos/{id}/")
    suspend fun getArticulo(@Path("id") id: String): Response<ArticuloDto>

    /**
     * The reply is parsed into ArticuloDto, so the server's create response must match that shape.
     */
    @POST("blog/articulos/")
    suspend fun createArticulo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ArticuloDto>

    /**
     * Response<Unit> is used because a delete may return no body. Check the status code rather
     * than body().
     */
    @DELETE("blog/articulos/{id}/")
    suspend fun deleteArticulo(@Path("id") id: String): Response<Unit>

    /**
     * Deletes the blog by id; the server decides what happens to its articles.
     */
    @DELETE("blog/blogs/{id}/")
    suspend fun deleteBlog(@Path("id") id: String): Response<Unit>

    // ── Desar ─────────────────────────────────────────────────────────────────

    @GET("desar/solicitudes-desar/")
    suspend fun getSolicitudesDesar(): Response<PaginatedResponse<SolicitudDesarDto>>

    /**
     * Creates a development request from free-form fields and returns the typed record.
     */
    @POST("desar/solicitudes-desar/")
    suspend fun createSolicitudDesar(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SolicitudDesarDto>

    /**
     * Deletes by id; an empty success body is expected.
     */
    @DELETE("desar/solicitudes-desar/{id}/")
    suspend fun deleteSolicitudDesar(@Path("id") id: String): Response<Unit>

    /**
     * Lists systems without filters or paging parameters.
     */
    @GET("desar/sistemas/")
    suspend fun getSistemas(): Response<PaginatedResponse<SistemaDto>>

    /**
     * Creates a system from an untyped field map.
     */
    @POST("desar/sistemas/")
    suspend fun createSistema(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SistemaDto>

    /**
     * Each filter is dropped when null. If activo is null, the list is not filtered by active
     * state; it does not mean inactive only.
     */
    @GET("desar/agentes/")
    suspend fun getAgentes(
        @Query("responsable") responsable: String? = null,
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("activo") activo: Boolean? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AgenteDto>>

    /**
     * Same endpoint as getAgenteRaw. This variant binds to AgenteDto, so any field not declared
     * there is dropped.
     */
    @GET("desar/agentes/{id}/")
    suspend fun getAgente(@Path("id") id: String): Response<AgenteDto>

    /**
     * Same endpoint as getAgente. It keeps every field in an untyped map, including fields
     * AgenteDto does not declare.
     */
    @GET("desar/agentes/{id}/")
    suspend fun getAgenteRaw(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Work summary for one agent, returned as an untyped map.
     */
    @GET("desar/agentes/{id}/resumen-trabajo/")
    suspend fun getAgenteResumenTrabajo(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/agentes/{id}/credac-keypair/")
    suspend fun getAgenteCredacKeypair(@Path("id") agenteId: String): Response<AgenteKeypairDto>

    /**
     * The delete reply is read as a map, so this endpoint is expected to return a body, unlike the
     * Unit deletes.
     */
    @DELETE("desar/agentes/{id}/credac-keypair/")
    suspend fun deleteAgenteCredacKeypair(@Path("id") agenteId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Typed create. getQuehaceresGeneric and createQuehacerGeneric hit the same path with other
     * parameter and body shapes.
     */
    @POST("desar/quehaceres/")
    suspend fun createQuehacer(@Body request: CreateQuehacerRequest): Response<QuehacerDto>

    /**
     * The filter names come from ApiConfig constants. limite is passed as a String, and a null
     * filter is left out of the query.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceres(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query(ApiConfig.PARAM_OWNER_AGENTE) ownerAgenteId: String? = null,
        @Query(ApiConfig.PARAM_STATUS) status: String? = null,
        @Query(ApiConfig.PARAM_LIMITE) limite: String? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<QuehacerDto>>

    /**
     * Same as getQuehaceres plus an optional page number. A null page lets the server return its
     * first page.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceresGeneric(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query(ApiConfig.PARAM_OWNER_AGENTE) ownerAgenteId: String? = null,
        @Query(ApiConfig.PARAM_STATUS) status: String? = null,
        @Query(ApiConfig.PARAM_LIMITE) limite: String? = null,
        @Query("page") page: Int? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<QuehacerDto>>

    /**
     * Map-bodied create on the same path as createQuehacer, for fields CreateQuehacerRequest does
     * not model.
     */
    @POST("desar/quehaceres/")
    suspend fun createQuehacerGeneric(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<QuehacerDto>

    /**
     * Creates a task from the typed request.
     */
    @POST("desar/tareas/")
    suspend fun createTarea(@Body request: CreateTareaRequest): Response<TareaDto>

    /**
     * The path comes from ApiConfig.DESAR_TAREAS and must be a compile-time constant to be used in
     * the annotation. All filters are optional and are dropped when null.
     */
    @GET(ApiConfig.DESAR_TAREAS)
    suspend fun getTareas(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query(ApiConfig.PARAM_OWNER_AGENTE) ownerAgenteId: String? = null,
        @Query(ApiConfig.PARAM_QUEHACER) quehacerId: String? = null,
        @Query(ApiConfig.PARAM_STATUS) status: String? = null,
        @Query(ApiConfig.PARAM_LIMITE) limite: String? = null,
        @Query("page") page: Int? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * Creates a note from the typed request.
     */
    @POST("desar/notas/")
    suspend fun createNota(@Body request: CreateNotaRequest): Response<NotaDto>

    /**
     * Deletes a note; an empty success body is expected.
     */
    @DELETE("desar/notas/{id}/")
    suspend fun deleteNota(@Path("id") id: String): Response<Unit>

    /**
     * Fetches one email notice by id.
     */
    @GET("desar/correos-avisos/{id}/")
    suspend fun getCorreoAviso(@Path("id") id: String): Response<CorreoAvisoDto>

    /**
     * Unlike most list calls here, page_size has no default. When it is null the server's own page
     * size applies.
     */
    @GET("desar/avisos/")
    suspend fun getAvisos(
        @Query("target_model") targetModel: String? = null,
        @Query("target_object_id") targetObjectId: String? = null,
        @Query("archivado") archivado: Boolean? = null,
        @Query("page_size") pageSize: Int? = null
    ): Response<PaginatedResponse<AvisoDto>>

    @HTTP(method = "DELETE", path = "desar/aviso-targets/{id}/")
    suspend fun deleteAvisoTarget(@retrofit2.http.Path("id") id: String): Response<Unit>

    /**
     * Creates a plan and returns the raw map reply.
     */
    @POST("desar/planes/")
    suspend fun createPlan(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Generic Backend Client ────────────────────────────────────────────────

    @GET("{path}")
    suspend fun getGenericObject(@Path("path", encoded = true) path: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * encoded = true sends path exactly as given, so slashes stay slashes. The caller must
     * percent-encode any unsafe characters itself. The same holds for the GET and DELETE variants
     * beside it.
     */
    @POST("{path}")
    suspend fun createGenericObject(
        @Path("path", encoded = true) path: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Generic delete by relative path; an empty success body is expected.
     */
    @DELETE("{path}")
    suspend fun deleteGenericObject(@Path("path", encoded = true) path: String): Response<Unit>

    // ── Proxy dinámico por URL ───────────────────────────────────────────────

    @GET
    suspend fun getAnyByUrl(@retrofit2.http.Url url: String): Response<Any>

    // ── Inversiones ───────────────────────────────────────────────────────────

    @GET("inversiones/socios/")
    suspend fun getSocios(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Creates a partner; request and reply are both untyped maps.
     */
    @POST("inversiones/socios/")
    suspend fun createSocio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * A null entidadId leaves out the filter and lists aportaciones for every entity the server
     * returns.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByEntidad(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<AportacionDto>>

    /**
     * This overload takes only an id and returns a map. The overload further down with a
     * cacheControl default returns AportacionDto. When Kotlin sees a call with just an id, it
     * picks this one, because it needs no default arguments.
     */
    @GET("inversiones/aportaciones/{id}/")
    suspend fun getAportacion(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Deletes a contribution; an empty success body is expected.
     */
    @DELETE("inversiones/aportaciones/{id}/")
    suspend fun deleteAportacion(@Path("id") id: String): Response<Unit>

    @GET("marketing/perfiles/")
    suspend fun getPerfilesMkt(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("marketing/perfiles/")
    suspend fun createPerfilMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * page defaults to 1, so callers that omit it always get the first page.
     */
    @GET("marketing/articulos/")
    suspend fun getArticulosMkt(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * page defaults to 1, as in getArticulosMkt.
     */
    @GET("marketing/paginas/")
    suspend fun getPaginas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("marketing/paginas/")
    suspend fun createPagina(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("diseno/propuestas/")
    suspend fun getPropuestas(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("diseno/propuestas/")
    suspend fun createPropuesta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * A null propuestaId lists votes across all proposals.
     */
    @GET("diseno/votaciones/")
    suspend fun getVotaciones(@Query("propuesta") propuestaId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("diseno/votaciones/")
    suspend fun createVotacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * A null artefactoId lists user stories without an artefact filter.
     */
    @GET("diseno/historias-usuario/")
    suspend fun getHistoriasUsuario(@Query("artefacto") artefactoId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("diseno/historias-usuario/{id}/")
    suspend fun deleteHistoriaUsuario(@Path("id") id: String): Response<Unit>

    /**
     * entidadId is non-null here, so the filter is always sent. getAccionesByEntidad below hits
     * the same path but returns typed AccionDto items.
     */
    @GET("inversiones/acciones/")
    suspend fun getAccionesByEntidadRaw(@Query("entidad") entidadId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * A null procedimientoId leaves out the filter.
     */
    @GET("desar/procedpasos/")
    suspend fun getProcedPasos(@Query("procedimiento") procedimientoId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Soporte ───────────────────────────────────────────────────────────────

    @GET("soporte/tickets/")
    suspend fun getTicketsRaw(
        @Query("category") category: String? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Request body is an untyped map; the reply is parsed into TicketDto.
     */
    @POST("soporte/tickets/")
    suspend fun createTicket(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<TicketDto>

    // ── Arvers ────────────────────────────────────────────────────────────────

    @GET("arvers/{id}/")
    suspend fun getArver(@Path("id") id: String): Response<ArverDto>

    /**
     * Same endpoint as getArver, kept as a map so fields outside ArverDto stay readable.
     */
    @GET("arvers/{id}/")
    suspend fun getArverMap(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * First page only; no paging parameters are sent.
     */
    @GET("arvers/")
    suspend fun getArvers(): Response<PaginatedResponse<ArverDto>>

    /**
     * artefactoId is required, so the artefacto filter is always present. The other three filters
     * are dropped when null, and ordering is passed to the server unchanged.
     */
    @GET("arvers/")
    suspend fun getArversByArtefacto(
        @Query("artefacto") artefactoId: String,
        @Query("recomendada") recomendada: Boolean? = null,
        @Query("page_size") pageSize: Int? = null,
        @Query("ordering") ordering: String? = null
    ): Response<PaginatedResponse<ArverDto>>

    /**
     * Same path as getCasosByEntidadRaw, but without the entidad filter.
     */
    @GET("inversiones/casos/")
    suspend fun getCasos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * First page of share sale offers, as raw maps.
     */
    @GET("inversiones/ofertas-venta-accion/")
    suspend fun getOfertasVentaAccion(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Typed artefact list, first page only.
     */
    @GET("artefactos/")
    suspend fun getArtefactos(): Response<PaginatedResponse<ArtefactoDto>>

    /**
     * Single artefact returned as a raw map rather than ArtefactoDto.
     */
    @GET("artefactos/{id}/")
    suspend fun getArtefacto(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * First page of rounds, untyped.
     */
    @GET("inversiones/rondas/")
    suspend fun getRondas(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * First page of commitments, untyped.
     */
    @GET("inversiones/compromisos/")
    suspend fun getCompromisos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * entidadId is required, so this always filters by entity.
     */
    @GET("inversiones/casos/")
    suspend fun getCasosByEntidadRaw(
        @Query("entidad") entidadId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Inversiones (extended) ────────────────────────────────────────────────

    @POST("inversiones/casos/")
    suspend fun createCaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * The four lookups below share one path and differ only in which required filter they send.
     * Each also sends no-cache so freshly created contributions show up.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByCompromiso(
        @Query("compromiso") compromisoId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Filters contributions by venture; the value is always sent.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByEmprendimiento(
        @Query("emprendimiento") emprendimientoId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Filters contributions by partner; the value is always sent.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesBySocio(
        @Query("socio") socioId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Filters contributions by round; the value is always sent.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByRonda(
        @Query("ronda") rondaId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Typed overload of getAportacion. Because of overload resolution, it is reached only when
     * cacheControl is passed explicitly or by name.
     */
    @GET("inversiones/aportaciones/{id}/")
    suspend fun getAportacion(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<AportacionDto>

    /**
     * Typed variant of getAccionesByEntidadRaw.
     */
    @GET("inversiones/acciones/")
    suspend fun getAccionesByEntidad(
        @Query("entidad") entidadId: String
    ): Response<PaginatedResponse<AccionDto>>

    /**
     * page defaults to 1.
     */
    @GET("logistica/almacenes/")
    suspend fun getAlmacenes(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Inversiones Find-By Helpers ───────────────────────────────────────────

    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionByCaso(
        @Query("caso") casoId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * The Kotlin name says empresa, but the query key sent is entidad.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionByEmpresa(
        @Query("entidad") empresaId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Creates a share transaction. Executing it is a separate call, ejecutarTransaccionAccion.
     */
    @POST("inversiones/transacciones-accion/")
    suspend fun createTransaccionAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Both keys are required, so the lookup narrows to the pair (caso_inversion, emprendimiento).
     * An empty results list means no assignment exists.
     */
    @GET("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun getAsignacionesCasoEmprendimiento(
        @Query("caso_inversion") caso: String,
        @Query("emprendimiento") emprendimiento: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AsignacionCasoAEmprendimientoDto>>

    /**
     * Deletes one assignment by its own id, not by the caso or emprendimiento id.
     */
    @DELETE("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun deleteAsignacionCasoEmprendimiento(@Path("id") id: String): Response<Unit>

    /**
     * Lookup by the (caso_inversion, plan) pair; both values are always sent.
     */
    @GET("inversiones/asignaciones-caso-plan/")
    suspend fun getAsignacionesCasoPlan(
        @Query("caso_inversion") caso: String,
        @Query("plan") plan: String
    ): Response<PaginatedResponse<AsignacionCasoAPlanDto>>

    /**
     * Deletes the case-plan assignment by its own id.
     */
    @DELETE("inversiones/asignaciones-caso-plan/{id}/")
    suspend fun deleteAsignacionCasoPlan(@Path("id") id: String): Response<Unit>

    /**
     * Three required filters. The last uses a double-underscore key that filters on the case's
     * venture.
     */
    @GET("inversiones/asignaciones-ronda-caso/")
    suspend fun getAsignacionesRondaCaso(
        @Query("caso_inversion") caso: String,
        @Query("ronda") ronda: String,
        @Query("caso_inversion__emprendimiento") emprendimiento: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AsignacionRondaACasoDto>>

    /**
     * Deletes the round-case assignment by its own id.
     */
    @DELETE("inversiones/asignaciones-ronda-caso/{id}/")
    suspend fun deleteAsignacionRondaCaso(@Path("id") id: String): Response<Unit>

    @POST("inversiones/rondas/")
    suspend fun createRonda(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("inversiones/compromisos/")
    suspend fun createCompromiso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("inversiones/aportaciones/")
    suspend fun createAportacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AportacionDto>

    /**
     * No body; the server runs the transaction identified by id. Calling it twice sends two
     * separate POSTs.
     */
    @POST("inversiones/transacciones-accion/{id}/ejecutar/")
    suspend fun ejecutarTransaccionAccion(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Server-side action on a round, with no request body.
     */
    @POST("inversiones/rondas/{id}/emitir-acciones-pendientes/")
    suspend fun emitirAccionesPendientes(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Triggers an instalment for the commitment immediately, with no body.
     */
    @POST("inversiones/compromisos/{id}/generar-cuota-ahora/")
    suspend fun generarCuotaCompromisoAhora(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Triggers distribution for the dividend issue id, with no body.
     */
    @POST("inversiones/dividendos-emision/{id}/distribuir/")
    suspend fun distribuirDividendo(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Gafetes ──────────────────────────────────────────────────────────────

    @GET("perms/gafetes/")
    suspend fun getAllGafetes(): Response<PaginatedResponse<GafeteDto>>

    // ── Permisos Granulares ──────────────────────────────────────────────────

    @POST("perms/permisos-granulares/")
    suspend fun createPermisoGranular(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<PermisoGranularDto>

    /**
     * Revokes one granular permission by its id.
     */
    @DELETE("perms/permisos-granulares/{id}/")
    suspend fun deletePermisoGranular(@Path("id") id: String): Response<Unit>

    // ── Perfiles Usuario Artefa ─────────────────────────────────────────────

    @POST("diseno/perfiles-usuario-artefa/")
    suspend fun createPerfilUsuarioArtefa(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<PerfilUsuarioArtefaDto>

    // ── Compras ──────────────────────────────────────────────────────────────

    @GET("compras/ordenes/{id}/")
    suspend fun getOrdenDetail(@Path("id") id: String): Response<OrdenDto>

    @POST("compras/ordenes/")
    suspend fun createOrden(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenDto>

    @POST("compras/orden-lineas/")
    suspend fun createOrdenLinea(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenLineaDto>

    /**
     * Removes one order line by its id.
     */
    @DELETE("compras/orden-lineas/{id}/")
    suspend fun deleteOrdenLinea(@Path("id") id: String): Response<Unit>

    /**
     * A null emprendimientoId returns requisitions without that filter.
     */
    @GET("compras/requisiciones/")
    suspend fun getRequisiciones(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null
    ): Response<PaginatedResponse<RequisicionDto>>

    @POST("compras/requisiciones/")
    suspend fun createRequisicion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RequisicionDto>

    @POST("compras/requisicion-lineas/")
    suspend fun createRequisicionLinea(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RequisicionLineaDto>

    /**
     * Removes one requisition line by its id.
     */
    @DELETE("compras/requisicion-lineas/{id}/")
    suspend fun deleteRequisicionLinea(@Path("id") id: String): Response<Unit>

    @POST("compras/proveedores/")
    suspend fun createProveedor(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Same path as getArticulosCompra, filtered by proveedor, which is always sent.
     */
    @GET("compras/articulos/")
    suspend fun getArticulosByProveedor(
        @Query("proveedor") proveedorId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * page has no default here, unlike the other paged calls, so callers must pass it.
     */
    @GET("compras/articulos/")
    suspend fun getArticulosCompra(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Condicionantes ──────────────────────────────────────────────────────

    @GET("desar/condicionantes/")
    suspend fun getCondicionantes(): Response<PaginatedResponse<CondicionanteDto>>

    @DELETE("desar/condicionantes/{id}/")
    suspend fun deleteCondicionante(@Path("id") id: String): Response<Unit>

    // ── Entis ────────────────────────────────────────────────────────────────

    @GET("entis/cedulas-fiscales/")
    suspend fun getCedulasFiscales(
        @Query("entidad") entidadId: String? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("entis/cedulas-fiscales/{id}/")
    suspend fun deleteCedulaFiscal(@Path("id") id: String): Response<Unit>

    // ── Factus ────────────────────────────────────────────────────────────────

    @GET("factus/factura-items/{id}/")
    suspend fun getFacturaItemDetail(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * params is merged into the query string alongside factura. The reply is a raw map, not a
     * PaginatedResponse, so paging keys must be read by hand.
     */
    @GET("factus/factura-items/")
    suspend fun getFacturaItemsByFactura(
        @Query("factura") facturaId: String,
        @retrofit2.http.QueryMap params: Map<String, String> = emptyMap()
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Raw map reply; paging fields, if any, are not unwrapped.
     */
    @GET("factus/facturas/")
    suspend fun getFacturasByCaso(
        @Query("caso") casoId: String
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Contabilidad ─────────────────────────────────────────────────────────

    @GET("contabilidad/balance-comprobacion/")
    suspend fun getBalanceComprobacion(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("periodo") periodo: String? = null
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Chat E2EE ─────────────────────────────────────────────────────────────

    @POST("chat/rooms/{room_id}/e2ee/enable/")
    suspend fun enableRoomE2EE(
        @Path("room_id") roomId: String,
        @Body body: Map<String, String> = emptyMap()
    ): Response<Map<String, @JvmSuppressWildcards Any>>

    // ── Desarrollo IoT ────────────────────────────────────────────────────────

    @GET("desar/dispositivos/")
    suspend fun getDispositivos(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null
    ): Response<PaginatedResponse<DispositivoDto>>

    /**
     * Sends a command to a device. The body is a typed IotComandoBody, while the reply is an
     * untyped map.
     */
    @POST("desar/dispositivos/{id}/comando/")
    suspend fun ejecutarComandoIoT(
        @Path("id") id: String,
        @Body body: IotComandoBody
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    @DELETE("desar/dispositivos/{id}/")
    suspend fun deleteDispositivo(
        @Path("id") id: String
    ): Response<Unit>

    /**
     * Dispatches an IoT action for a process step. The id is the procedpaso, not the device.
     */
    @POST("desar/procedpasos/{id}/dispatch-iot/")
    suspend fun dispatchIotProcedPaso(
        @Path("id") id: String,
        @Body body: DispatchIotBody
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Reglas Desarrollo ────────────────────────────────────────────────────

    @GET("desar/reglas/")
    suspend fun getReglas(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null
    ): Response<PaginatedResponse<ReglaDto>>

    /**
     * Typed body, unlike most creates in this file.
     */
    @POST("desar/reglas/")
    suspend fun createRegla(@Body body: ReglaCreateBody): Response<ReglaDto>

    @DELETE("desar/reglas/{id}/")
    suspend fun deleteRegla(@Path("id") id: String): Response<Unit>

    // ── Otros ────────────────────────────────────────────────────────────────

    @GET("soporte/tickets/")
    suspend fun getTickets(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * First page of acceptance criteria, untyped.
     */
    @GET("desar/criterios-aceptacion/")
    suspend fun getCriteriosAceptacion(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * cumplir and desmarcar are separate POST actions with no body, so state changes only through
     * these endpoints.
     */
    @POST("desar/criterios-aceptacion/{id}/cumplir/")
    suspend fun cumplirCriterio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("desar/criterios-aceptacion/{id}/desmarcar/")
    suspend fun desmarcarCriterio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/detonantes/")
    suspend fun getDetonantes(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("desar/detonantes/{id}/")
    suspend fun deleteDetonante(@Path("id") id: String): Response<Unit>

    @GET("desar/consumos/")
    suspend fun getConsumos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("desar/consumos/{id}/")
    suspend fun deleteConsumo(@Path("id") id: String): Response<Unit>

    @GET("logistica/salidas/")
    suspend fun getSalidasInventario(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("logistica/salidas/")
    suspend fun createSalidaInv(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("logistica/skus/")
    suspend fun getSkus(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("logistica/skus/")
    suspend fun createSku(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * descartado and disparado default to "false", so by default only reminders that are neither
     * dismissed nor fired are returned. Passing null drops a filter and includes both states.
     */
    @GET("utils/recordatorios/")
    suspend fun getRecordatorios(
        @Query("entidad") entidadId: String? = null,
        @Query(ApiConfig.PARAM_DESCARTADO) descartado: String? = "false",
        @Query(ApiConfig.PARAM_DISPARADO) disparado: String? = "false",
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<RecordatorioDto>>

    /**
     * Marks the reminder dismissed. After this, the default getRecordatorios query no longer
     * returns it.
     */
    @POST("utils/recordatorios/{id}/descartar/")
    suspend fun descartarRecordatorio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("utils/recordatorios/")
    suspend fun createRecordatorio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @DELETE("utils/notificaciones/{id}/")
    suspend fun deleteNotificacion(@Path("id") id: String): Response<Unit>

    @DELETE("utils/recurrencias/{id}/")
    suspend fun deleteRecurrencia(@Path("id") id: String): Response<Unit>

    @POST("desar/procedpasos/")
    suspend fun createProcedPaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("organizacion/oficios/")
    suspend fun createOficio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("inversiones/compromisos/")
    suspend fun createCompromisoGeneric(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Filters entities by one oficio id, sent under the plural key oficios.
     */
    @GET("entis/entidades/")
    suspend fun getEntidadesPorOficio(@Query("oficios") oficioId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("desar/planes/")
    suspend fun getPlanes(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("finanzas/prestamos-recibidos/")
    suspend fun getPrestamosRecibidos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("finanzas/prestamos-recibidos/")
    suspend fun createPrestamoRec(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("finanzas/prestamos-expedidos/")
    suspend fun getPrestamosExpedidos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("finanzas/prestamos-expedidos/")
    suspend fun createPrestamoExp(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Participaciones ──────────────────────────────────────────────────────

    @GET("desar/participaciones/")
    suspend fun getParticipaciones(
        @Query("entidad") entidadId: String? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("desar/participaciones/")
    suspend fun createParticipacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Aviso Targets ────────────────────────────────────────────────────────

    @POST("desar/aviso-targets/")
    suspend fun createAvisoTarget(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Juridico ─────────────────────────────────────────────────────────────

    @GET("juridico/textos-legales/")
    suspend fun getTextosLegales(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("juridico/mis-aceptaciones/")
    suspend fun createMiAceptacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Entity Data ──────────────────────────────────────────────────────────

    @GET("logistica/movimientos/")
    suspend fun getMovimientosInventario(
        @Query("entidad") entidadId: String? = null,
        @Query("page_size") pageSize: Int? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("inversiones/entregables/")
    suspend fun getEntregables(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("inversiones/notas-convertibles/")
    suspend fun createNotaConv(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("inversiones/ofertas-venta-accion/")
    suspend fun createOfertaVentaAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Returns the first page of the server's response from this path.
     */
    @GET("inversiones/prest_notas_p/")
    suspend fun getPrestNotasP(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Utils ────────────────────────────────────────────────────────────────

    @GET("utils/recurrencias/")
    suspend fun getRecurrencias(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query("page") page: Int? = null
    ): Response<PaginatedResponse<RecurrenciaDto>>

    /**
     * A null lido returns read and unread notifications alike. page defaults to 1.
     */
    @GET("utils/notificaciones/")
    suspend fun getNotificaciones(
        @Query(ApiConfig.PARAM_LIDO) lido: Boolean? = null,
        @Query("page") page: Int = 1
    ): Response<PaginatedResponse<NotificacionDto>>

    // ── Doc Semantico ────────────────────────────────────────────────────────

    @GET("doc_semantico/corpus/")
    suspend fun getCorpusList(
        @Query(ApiConfig.PARAM_ENTIDAD) entidadId: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Lists the caller's organisations for the semantic document service; no filters are sent.
     */
    @GET("doc_semantico/mis-orgs/")
    suspend fun getDocSemanticoMisOrgs(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Both filters are optional; a null objetoId lists classifications for all objects.
     */
    @GET("doc_semantico/clasificaciones/")
    suspend fun getClasificacionesList(
        @Query(ApiConfig.PARAM_OBJETO) objetoId: String? = null,
        @Query("page") page: Int? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>
}
