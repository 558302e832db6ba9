package art.abior.android.data.api

import art.abior.android.data.model.BlogAnaliticasDto
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.CalDayDto
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.CategoriaBlogDto
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.CobroPagoDto
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.CondicionanteDto
import art.abior.android.data.model.ContactoChatDto
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CredacGrantEntryDto
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.CursoDto
import art.abior.android.data.model.DetonanteDto
import art.abior.android.data.model.DiagnosticoDto
import art.abior.android.data.model.DirectrizDto
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.DividendoDto
import art.abior.android.data.model.EmprendimientoDto
import art.abior.android.data.model.EventoDto
import art.abior.android.data.model.FacexpDto
import art.abior.android.data.model.FacrecDto
import art.abior.android.data.model.FallaDto
import art.abior.android.data.model.FaseDto
import art.abior.android.data.model.FavoritoDto
import art.abior.android.data.model.FollowedUserDto
import art.abior.android.data.model.ForecastResponseDto
import art.abior.android.data.model.FuncionDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.GafetePubkeyDto
import art.abior.android.data.model.GrupoDto
import art.abior.android.data.model.HistoriaUsuarioDto
import art.abior.android.data.model.HojaArtefaDto
import art.abior.android.data.model.IotConfigDto
import art.abior.android.data.model.IotEstadoDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.RecordatorioDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AbiorApi {

    // ─── Entidades ─────────────────────────────────────────────────────────

    @GET("utils/iups/followed-users/")
    suspend fun getFollowedUsers(): Response<List<FollowedUserDto>>

    @GET("entidades/")
    suspend fun getEntidades(): Response<List<Map<String, Any>>>

    @GET("entidades/{id}/")
    suspend fun getEntidad(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * The header is omitted when null, so the default request carries no cache directive. Pass a
     * value to bypass or limit cached pages.
     */
    @GET("entis/cedulas-fiscales/")
    suspend fun getCedulasFiscales(
        @Query("entidad") entidadId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<CedulaFiscalDto>>

    @GET("entis/cedulas-fiscales/{id}/")
    suspend fun getCedulaFiscal(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<CedulaFiscalDto>

    // ─── Grupos ────────────────────────────────────────────────────────────

    @GET("grupos/")
    suspend fun getGrupos(
        @Header("Cache-Control") cacheControl: String = "max-age=900",
    ): Response<List<GrupoDto>>

    @GET("grupos/{id}/")
    suspend fun getGrupo(@Path("id") id: String): Response<GrupoDto>

    @POST("emprendimiento/fases/")
    suspend fun createFase(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any>>

    /**
     * The same wildcard rule applies as in createFase. The phase is created under the
     * emprendimiento given in the path.
     */
    @POST("emprendimiento/{id}/fases/")
    suspend fun createFaseByEmp(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any>>

    /**
     * The body is a plain map that is serialized as JSON, not a multipart upload. The wildcard
     * suppression is required as in createFase.
     */
    @POST("emprendimiento/{id}/subir_documento/")
    suspend fun updateDocumentosConstitutivos(
        @Path("id") id: String,
        @retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any>>
    @GET("emprendimientos/{id}/dashboard/")
    suspend fun getEmprendimientoDashboard(@Path("id") id: String): Response<Map<String, Any>>

    @GET("emprendimientos/{id}/")
    suspend fun getEmprendimiento(@Path("id") id: String): Response<Map<String, Any>>

    @GET("desar/fases/")
    suspend fun getFasesByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<FaseDto>>

    @GET("emprendimientos/")
    suspend fun getEmprendimientos(@Query("entidad") entidad: String): Response<List<EmprendimientoDto>>

    /**
     * q is always sent, even if empty. The entidad and emprendimiento scopes are added only when
     * given.
     */
    @GET("utils/iups/search_users/")
    suspend fun buscarUsuarios(
        @Query("q")            q:            String,
        @Query("entidad")      entidad:      String? = null,
        @Query("emprendimiento") empId:      String? = null,
    ): Response<List<Map<String, Any>>>

    /**
     * A null arverId sends no filter, so the server returns fallas for every arver the user can
     * see.
     */
    @GET("desar/fallas/")
    suspend fun getFallasByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<FallaDto>>

    /**
     * A null arverId drops the filter, as in getFallasByArver.
     */
    @GET("desar/diagnosticos/")
    suspend fun getDiagnosticosByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<DiagnosticoDto>>

    /**
     * A null arverId drops the filter, as in getFallasByArver.
     */
    @GET("artefa/directrices/")
    suspend fun getDirectricesByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<DirectrizDto>>

    @GET("artefa/capitulos/")
    suspend fun getCapitulosByManual(@Query("manual") manualId: String): Response<PaginatedResponse<CapituloDto>>

    @GET("artefa/hojas/")
    suspend fun getHojasByCapitulo(@Query("capitulo") capituloId: String): Response<PaginatedResponse<HojaArtefaDto>>

    @GET("artefa/hojas/{id}/")
    suspend fun getHojaArtefa(@Path("id") id: String): Response<HojaArtefaDto>

    // ─── Diseño / Desarrollo ──────────────────────────────────────────────

    @GET("diseno/componentes/")
    suspend fun getComponentes(
        @Query("emprendimiento")  empId:          String,
        @Query("artefacto_padre") artefactoPadre: String?  = null,
        @Query("obsoleto")        obsoleto:       Boolean? = null,
    ): Response<PaginatedResponse<ComponenteDto>>

    @GET("diseno/funciones/")
    suspend fun getFuncionesByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<FuncionDto>>

    /**
     * pageSize has no default and is always sent. Every filter is omitted when null, so calling
     * this with only pageSize asks for all stories the user can see.
     */
    @GET("diseno/historias-usuario/")
    suspend fun getHistoriasUsuario(
        @Query("planes")            planes:          String? = null,
        @Query("quehaceres")        quehaceres:      String? = null,
        @Query("tareas")            tareas:          String? = null,
        @Query("arver")             arver:           String? = null,
        @Query("test_versions")     testVersions:    String? = null,
        @Query("perfiles_usuario")  perfilesUsuario: String? = null,
        @Query("emprendimiento")    emprendimiento:  String? = null,
        @Query("status")            status:          String? = null,
        @Query("prioridad")         prioridad:       String? = null,
        @Query("search")            search:          String? = null,
        @Query("page_size")         pageSize:        Int,
        @Header("Cache-Control")    cacheControl:    String? = null,
    ): Response<PaginatedResponse<HistoriaUsuarioDto>>

    @GET("diseno/historias-usuario/{id}/")
    suspend fun getHistoriaUsuario(@Path("id") id: String): Response<HistoriaUsuarioDto>

    @GET("desar/condicionantes/")
    suspend fun getCondicionantes(
        @Query("content_type_model") ctModel:  String,
        @Query("object_id")          objectId: String,
    ): Response<PaginatedResponse<CondicionanteDto>>

    @GET("desar/detonantes/")
    suspend fun getDetonantes(
        @Query("content_type_model") ctModel:  String,
        @Query("object_id")          objectId: String,
    ): Response<PaginatedResponse<DetonanteDto>>

    @GET("desar/criterios-aceptacion/")
    suspend fun getCriteriosAceptacion(
        @Query("content_type__model") contentTypeModel: String,
        @Query("object_id")           objectId:         String,
    ): Response<PaginatedResponse<CriterioAceptacionDto>>

    /**
     * pageSize is always sent. Results are filtered through the plan of each quehacer, not by a
     * direct plan field.
     */
    @GET("desar/impedimentos/")
    suspend fun getImpedimentosByPlan(
        @Query("quehacer__plan")  planId:       String,
        @Query("page_size")       pageSize:     Int,
        @Header("Cache-Control")  cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Both filters are optional, and with both null the request carries no filter at all.
     */
    @GET("desar/capacidades-gafete/")
    suspend fun getCapacidadesGafete(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("gafete")         gafete:         String? = null,
        @Header("Cache-Control") cacheControl:   String? = null,
    ): Response<PaginatedResponse<CapacidadGafeteDto>>

    @GET("perms/configuracion-tabs/")
    suspend fun getConfiguracionTabs(
        @Query("content_type") ctId:     String,
        @Query("object_id")    objectId: String,
    ): Response<PaginatedResponse<Map<String, Any>>>

    @GET("perms/favoritos/")
    suspend fun getFavoritos(): Response<PaginatedResponse<FavoritoDto>>

    // ─── Cursos ───────────────────────────────────────────────────────────

    @GET("cursos/cursos/")
    suspend fun getCursosByContext(
        @Query("content_type_model") contentTypeModel: String,
        @Query("object_id")          objectId:         String,
    ): Response<PaginatedResponse<CursoDto>>

    @GET("cursos/cursos/")
    suspend fun getCursosByEmprendimiento(@Query("emprendimiento") emprendimientoId: String): Response<PaginatedResponse<CursoDto>>

    // ─── Gafetes ──────────────────────────────────────────────────────────

    @GET("perms/gafetes/")
    suspend fun getGafetes(@Query("emprendimiento") empId: String): Response<PaginatedResponse<GafeteDto>>

    @GET("perms/gafetes/")
    suspend fun getGafetesByAgente(@Query("agente") agenteId: String): Response<PaginatedResponse<GafeteDto>>

    @GET("perms/gafetes/")
    suspend fun getGafetesByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<GafeteDto>>

    @GET("perms/gafetes/delegables-a-agente/")
    suspend fun getGafetesDelegablesAAgente(@Query("agente") agenteId: String): Response<Map<String, Any>>

    @GET("desar/userkeypair/gafete/{gafeteId}/pubkey/")
    suspend fun getGafetePubkey(@Path("gafeteId") gafeteId: String): Response<GafetePubkeyDto>

    // ─── Credacs ──────────────────────────────────────────────────────────

    @GET("desar/credacs/")
    suspend fun getCredacsByArtefacto(@Query("artefacto") artId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByArver(@Query("arver") arverId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEntidad(@Query("entidad") entId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEstacion(@Query("estacion") estId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/{id}/cipher/")
    suspend fun getCredacCipher(@Path("id") id: String): Response<CredacCipherDto>

    @GET("desar/credacs/{id}/grants/")
    suspend fun getCredacGrants(@Path("id") id: String): Response<List<CredacGrantEntryDto>>

    @GET("desar/credac-access-requests/{id}/")
    suspend fun getCredacAccessRequest(@Path("id") id: String): Response<CredacAccessRequestDto>

    @GET("desar/credac-escrow-agent/for-emprendimiento/{empId}/")
    suspend fun getEscrowAgentForEmprendimiento(@Path("empId") empId: String): Response<CredacEscrowAgentDto>

    // ─── Marketing ────────────────────────────────────────────────────────

    @GET("marketing/campanas/")
    suspend fun getCampanas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    @GET("marketing/contenidos/")
    suspend fun getContenidosMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("marketing/caminos/")
    suspend fun getCaminosMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("marketing/camino-etapas/")
    suspend fun getCaminoetapasMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("finanzas/cuentas/")
    suspend fun getCuentas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    @GET("finanzas/cobros-pagos/")
    suspend fun getCobrosPagosByMonedero(
        @Query("monedero") monedero: String,
    ): Response<PaginatedResponse<CobroPagoDto>>

    /**
     * The filter goes through the catalog's emprendimiento. The optional flags and page size are
     * sent only when non-null, so a null pageSize leaves the page size to the server.
     */
    @GET("contabilidad/cuentas/")
    suspend fun getCuentasContables(
        @Query("catalogo__emprendimiento") emprendimiento: String,
        @Query("acepta_movimientos") aceptaMovimientos: Boolean? = null,
        @Query("activo")             activo:            Boolean? = null,
        @Query("page_size")          pageSize:          Int?     = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    // ─── Contabilidad ─────────────────────────────────────────────────────

    @GET("contabilidad/ejercicios/")
    suspend fun getEjercicios(
        @Query("emprendimiento") emprendimiento: String,
        @Query("estado")         estado:         String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * A null fecha sends no date, leaving the cut-off to the server.
     */
    @GET("contabilidad/balance-general/")
    suspend fun getBalanceGeneral(
        @Query("emprendimiento") emprendimiento: String,
        @Query("fecha")          fecha:          String? = null,
    ): Response<Map<String, Any>>

    /**
     * desde and hasta are independent; either one may be left out to leave that end of the range
     * open.
     */
    @GET("contabilidad/estado-resultados/")
    suspend fun getEstadoResultados(
        @Query("emprendimiento") emprendimiento: String,
        @Query("desde")          desde:          String? = null,
        @Query("hasta")          hasta:          String? = null,
    ): Response<Map<String, Any>>

    /**
     * facexp is also queried by entidad below, on the same path.
     */
    @GET("contabilidad/facexp/")
    suspend fun getFacexpByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<FacexpDto>>

    @GET("contabilidad/facexp/")
    suspend fun getFacexpByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<FacexpDto>>

    /**
     * facrec is also queried by entidad below, on the same path.
     */
    @GET("contabilidad/facrec/")
    suspend fun getFacrecByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<FacrecDto>>

    @GET("contabilidad/facrec/")
    suspend fun getFacrecByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<FacrecDto>>

    @GET("logistica/entradas/")
    suspend fun getEntradas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    @GET("finanzas/egresos/")
    suspend fun getEgresos(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    // ─── Genéricos ────────────────────────────────────────────────────────

    // Full URL, e.g. the `next` link of a paginated response.
    @GET
    suspend fun getByUrl(@Url url: String): Response<Map<String, Any>>

    /**
     * This is the same mechanism as getByUrl, so list endpoints reached this way come back as a
     * Map. A paginated page must be unwrapped by the caller, not read as a list.
     */
    @GET
    suspend fun getGenericList(@Url url: String): Response<Map<String, Any>>

    // Path relative to the base URL; kept unencoded so it may contain slashes.
    @GET("{path}")
    suspend fun getGenericObject(@Path(value = "path", encoded = true) path: String): Response<Map<String, Any>>

    @POST("{path}")
    suspend fun postByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * The encoding and null-body rules are the same as postByPath.
     */
    @PUT("{path}")
    suspend fun putByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * The encoding and null-body rules are the same as postByPath. Only the fields present in the
     * body are sent.
     */
    @PATCH("{path}")
    suspend fun patchByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * The path is encoded as in getGenericObject. The response type is Any, so an empty success
     * body such as a 204 yields a null body() rather than an error.
     */
    @DELETE("{path}")
    suspend fun deleteByPath(@Path(value = "path", encoded = true) path: String): Response<Any>

    // ── Blogs ─────────────────────────────────────────────────────────────

    @GET("blog/blogs/")
    suspend fun getBlogs(
        @Query("emprendimiento") emprendimiento: String,
        @Query("activo")         activo:   Boolean? = null,
        @Query("search")         search:   String?  = null,
        @Query("page_size")      pageSize: Int      = 50,
        @Header("Cache-Control") cacheControl: String = "max-age=600",
    ): Response<PaginatedResponse<BlogDto>>

    @GET("blog/blogs/{id}/")
    suspend fun getBlog(@Path("id") id: String): Response<BlogDto>

    /**
     * By default the client accepts analytics up to 60 seconds old. Override the header for a live
     * refresh.
     */
    @GET("blog/blogs/{id}/analiticas/")
    suspend fun getBlogAnaliticas(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<BlogAnaliticasDto>

    /**
     * This asks for up to 100 categories per page, so a blog with more needs the `next` link
     * through getByUrl.
     */
    @GET("blog/categorias/")
    suspend fun getCategoriasBlog(
        @Query("blog")      blog: String,
        @Query("page_size") pageSize: Int = 100,
    ): Response<PaginatedResponse<CategoriaBlogDto>>

    /**
     * Comments may be cached for up to 30 seconds by default, so a just-posted comment can be
     * missing without "no-cache". estado is omitted when null, returning all states.
     */
    @GET("blog/comentarios/")
    suspend fun getComentariosBlog(
        @Query("articulo")      articulo: String,
        @Query("estado")        estado: String? = null,
        @Query("page_size")     pageSize: Int = 100,
        @Header("Cache-Control") cacheControl: String = "max-age=30",
    ): Response<PaginatedResponse<ComentarioBlogDto>>

    // ─── Chat ─────────────────────────────────────────────────────────────

    @GET("chat/contactos/")
    suspend fun getChatContactos(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("tipo")           tipo:           String? = null,
        @Query("search")         search:         String? = null,
    ): Response<List<ContactoChatDto>>

    // ─── Estaciones ───────────────────────────────────────────────────────

    @GET("estaciones/{id}/")
    suspend fun getEstacion(@Path("id") id: String): Response<Map<String, Any>>

    @GET("estaciones/")
    suspend fun getEstaciones(@Query("emprendimiento") emprendimiento: String): Response<List<Map<String, Any>>>

    // ─── Cobros/Pagos ─────────────────────────────────────────────────────

    @GET("finanzas/cobros-pagos/calendario/")
    suspend fun getCobroPagoCalendario(
        @Query("monedero")     monedero:       String? = null,
        @Query("year")         year:           Int,
        @Query("month")        month:          Int,
        @Query("entidad")      entidad:        String? = null,
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("estacion")     estacion:       String? = null,
        @Query("artefacto")    artefacto:      String? = null,
        @Query("arver")        arver:          String? = null,
        @Query("plan")         plan:           String? = null,
    ): Response<Map<String, CalDayDto>>

    /**
     * Both parameters are required. fechaHasta is passed through as the caller formats it.
     */
    @GET("finanzas/cobros-pagos/forecast/")
    suspend fun getForecast(
        @Query("monedero")    monedero: String,
        @Query("fecha_hasta") fechaHasta: String,
    ): Response<ForecastResponseDto>

    // ─── Eventos del calendario ───────────────────────────────────────────

    @GET("desar/eventos/{id}/")
    suspend fun getEvento(@Path("id") id: String): Response<EventoDto>

    /**
     * The header is omitted when null, so caching then follows the server's response headers.
     */
    @GET("desar/eventos/{id}/recordatorios/")
    suspend fun getEventoRecordatorios(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<List<RecordatorioDto>>

    // ─── IoT Devices (desar) ──────────────────────────────────────────────

    @GET("desar/dispositivos/{id}/")
    suspend fun getDispositivo(@Path("id") id: String): Response<DispositivoDto>

    @GET("desar/disp-modelos/{id}/")
    suspend fun getDispModelo(@Path("id") id: String): Response<DispModeloDto>

    @GET("desar/dispositivos/{id}/config/")
    suspend fun getConfigDispositivo(@Path("id") id: String): Response<IotConfigDto>

    // Snapshot of the device's current state.
    @GET("desar/dispositivos/{id}/estado/")
    suspend fun getEstadoDispositivo(@Path("id") id: String): Response<IotEstadoDto>

    @GET("videos/video/{id}/")
    suspend fun getVideo(@Path("id") id: String): Response<Map<String, Any>>

    @GET("documentos/plantillas/")
    suspend fun getPlantillasDocumentos(
        @Query("tipo_documento") tipo: String? = null,
        @Query("emprendimiento") empId: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>


    @GET("inversiones/rondas/{id}/")
    suspend fun getRonda(@Path("id") id: String): Response<Map<String, Any>>

    @GET("inversiones/rondas-cascada/")
    suspend fun getRondasCascada(@Query("ronda") rondaId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("inversiones/cap-table/")
    suspend fun getCapTable(@Query("entidad") entidad: String): Response<Map<String, Any>>

    // ─── Inversiones Cobros ───────────────────────────────────────────────
    @GET("inversiones/casos/")
    suspend fun getCasosInversion(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("entidad")        entidad: String? = null,
        @Query("status")         status:  String? = null,
        @Header("Cache-Control") cacheControl: String = "max-age=120",
    ): Response<PaginatedResponse<CasoInversionDto>>

    @GET("inversiones/casos/{id}/")
    suspend fun getCasoInversion(@Path("id") id: String): Response<Map<String, Any>>

    @GET("inversiones/casos/{id}/resumen/")
    suspend fun getCasoInversionResumen(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * By default the client accepts a cached copy up to 60 seconds old. The same endpoint is
     * filtered by socio in the next method.
     */
    @GET("inversiones/compromisos/")
    suspend fun getCompromisosByRonda(
        @Query("ronda") rondaId: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<PaginatedResponse<Map<String, Any>>>

    @GET("inversiones/compromisos/")
    suspend fun getCompromisosBySocio(
        @Query("socio") socioId: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<PaginatedResponse<Map<String, Any>>>

    @GET("inversiones/compromisos/{id}/")
    suspend fun getCompromiso(@Path("id") id: String): Response<Map<String, Any>>

    // ─── Inversiones Dividendos ───────────────────────────────────────────
    @GET("inversiones/dividendos/")
    suspend fun getDividendosByEntidad(
        @Query("entidad") entidadId: String,
    ): Response<PaginatedResponse<DividendoDto>>

    // ─── Emisión de Dividendos ────────────────────────────────────────────
    @GET("inversiones/dividendos-emision/")
    suspend fun getDividendosEmisionByEntidad(
        @Query("entidad") entidadId: String,
        @Header("Cache-Control") cacheControl: String = "max-age=120",
    ): Response<PaginatedResponse<Map<String, Any>>>

    @GET("inversiones/dividendos-emision/{id}/")
    suspend fun getDividendoEmision(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * By default the client accepts a cached copy up to 60 seconds old.
     */
    @GET("inversiones/dividendos-cobro/")
    suspend fun getDividendosCobroByEmision(
        @Query("emision") emisionId: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<PaginatedResponse<Map<String, Any>>>

}
