package art.abior.android.data.api

import art.abior.android.data.model.ActuadorDto
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.AuthTokens
import art.abior.android.data.model.ChoicesResponse
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.data.model.ConsumoDto
import art.abior.android.data.model.CredacAccessRejectBody
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacGrantRequest
import art.abior.android.data.model.CredacGrantRequestWithTTL
import art.abior.android.data.model.CredacOptInEscrowBody
import art.abior.android.data.model.CredacRequestAccessBody
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.EjecucionReglaDto
import art.abior.android.data.model.EmbedPreviewDto
import art.abior.android.data.model.InstanciarModeloBody
import art.abior.android.data.model.LecturaDto
import art.abior.android.data.model.LogComandoIoTDto
import art.abior.android.data.model.LoginRequest
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PendingCursoGrantDto
import art.abior.android.data.model.RefreshRequest
import art.abior.android.data.model.RefreshResponse
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.ReglaProbarResp
import art.abior.android.data.model.ResolveResponseDto
import art.abior.android.data.model.ResolverConfirmacionRequest
import art.abior.android.data.model.SearchResponseDto
import art.abior.android.data.model.SensorDto
import art.abior.android.data.model.SkuDto
import art.abior.android.data.model.SolicitudDesarDto
import art.abior.android.data.model.StaffUserDto
import art.abior.android.data.model.TareaDto
import art.abior.android.data.model.TestArtefaDto
import art.abior.android.data.model.TestVersionDto
import art.abior.android.data.model.TicketDto
import art.abior.android.data.model.TipoEntidadChoiceDto
import art.abior.android.data.model.TwoFactorChallengeResponse
import art.abior.android.data.model.TwoFactorResendRequest
import art.abior.android.data.model.TwoFactorResendResponse
import art.abior.android.data.model.UserContextResponse
import art.abior.android.data.model.UserKeypairDto

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AbiorApi {

    // ── Auth ──
    @POST("auth/jwt/")
    suspend fun login(@Body request: LoginRequest): Response<AuthTokens>

    
    /**
     * This uses the same endpoint as login but parses the reply as a two-factor challenge. Callers
     * choose which shape to read, since both methods send an identical request.
     */
    @POST("auth/jwt/")
    suspend fun login2faAware(@Body request: LoginRequest): Response<TwoFactorChallengeResponse>

    /**
     * This endpoint is also called through refreshTokenSync, which returns a Call. The blocking
     * form serves code that cannot suspend. Both must keep the same path and body type.
     */
    @POST("auth/jwt/refresh/")
    suspend fun refreshToken(@Body request: RefreshRequest): Response<RefreshResponse>

    // Variante síncrona de [refreshToken].
    @POST("auth/jwt/refresh/")
    fun refreshTokenSync(@Body request: RefreshRequest): Call<RefreshResponse>

    /**
     * The request model decides which challenge is being resent. Nothing is passed in the path.
     */
    @POST("auth/2fa/resend/")
    suspend fun resend2faCode(@Body request: TwoFactorResendRequest): Response<TwoFactorResendResponse>

    /**
     * This is a POST with no body. The reply is parsed as an untyped map.
     */
    @POST("auth/2fa/trusted-devices/revoke-all/")
    suspend fun revokeAllTrustedDevices(): Response<Map<String, Any>>

    /**
     * Passing "no-cache" or a similar value in cacheControl asks the HTTP layer to skip a cached
     * reply. A null value leaves the header out entirely, because Retrofit omits null header
     * parameters.
     */
    @GET("user/context/")
    suspend fun getUserContext(
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<UserContextResponse>

    /**
     * The "me" path resolves to the authenticated user, so the call takes no id.
     */
    @GET("desar/userkeypair/me/")
    suspend fun getUserKeypairMe(): Response<UserKeypairDto>

    /** Búsqueda global por nombre/texto. */
    @GET("utils/search/")
    suspend fun globalSearch(
        @Query("q") q: String,
        @Query("type") type: String? = null,
        @Query("page_size") pageSize: Int = 20,
    ): Response<SearchResponseDto>

    /** Resuelve un UUID a la entidad correspondiente. */
    @GET("utils/search/resolve/")
    suspend fun resolveByUuid(
        @Query("id") id: String,
        @Query("type") type: String? = null,
    ): Response<ResolveResponseDto>

    /**
     * The body is a free-form map, with no typed model to check field names before sending.
     */
    @POST("auth/register/")
    suspend fun register(@Body body: Map<String, Any>): Response<Map<String, Any>>

    // ── Entidades ──
    @GET("entidades/choices-tipo/")
    suspend fun getTipoEntidadChoices(): Response<ChoicesResponse<TipoEntidadChoiceDto>>

    // ── Artefactos ──
    @GET("artefa/test-artefas/{id}/")
    suspend fun getTestArtefa(@Path("id") id: String): Response<TestArtefaDto>

    /**
     * This returns the first page only; later pages are not fetched here. The server's default
     * page size applies, because no page_size is sent.
     */
    @GET("artefa/test-artefas/")
    suspend fun getTestArtefasByArtefacto(
        @Query("artefacto") artefactoId: String,
    ): Response<PaginatedResponse<TestArtefaDto>>

    @GET("artefa/test-versions/{id}/")
    suspend fun getTestVersion(@Path("id") id: String): Response<TestVersionDto>

    /**
     * All three query parameters are required, with no defaults, so callers must state both
     * funcional and the page size explicitly.
     */
    @GET("artefa/test-versions/")
    suspend fun getTestVersionFuncional(
        @Query("test_artefa") testArtefaId: String,
        @Query("funcional") funcional: Boolean,
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<TestVersionDto>>

    /**
     * This uses the same list endpoint as getTestVersionsByTestArtefa and differs only in the
     * filter key. Only the first page is returned.
     */
    @GET("artefa/test-versions/")
    suspend fun getTestVersionsByArver(
        @Query("arver") arverId: String,
    ): Response<PaginatedResponse<TestVersionDto>>

    /**
     * This returns only the first page, with the server's default page size.
     */
    @GET("artefa/test-versions/")
    suspend fun getTestVersionsByTestArtefa(
        @Query("test_artefa") testArtefaId: String,
    ): Response<PaginatedResponse<TestVersionDto>>

    // ── Desarrollo ──
    @GET("desar/solicitudes-desar/")
    suspend fun getSolicitudesDesar(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("status") status: String? = null,
        @Query("prioridad") prioridad: String? = null,
        @Query("origen") origen: String? = null,
        @Query("tipo_solicitado") tipoSolicitado: String? = null,
        @Query("solicitante") solicitante: String? = null,
        @Query("responsable") responsable: String? = null,
        @Query("historias_usuario") historiasUsuario: String? = null,
        @Query("artefacto") artefacto: String? = null,
        @Query("arver") arver: String? = null,
        @Query("search") search: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<SolicitudDesarDto>>

    /**
     * The reply is parsed as a loose map rather than TareaDto. This lets callers read fields that
     * the DTO does not declare.
     */
    @GET("desar/tareas/{id}/")
    suspend fun getTarea(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Paging here is by page number, not by page_size, so the page length is whatever the server
     * uses by default.
     */
    @GET("desar/tareas/")
    suspend fun getTareas(
        @Query("page") page: Int,
        @Query("search") search: String? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * No parameter filters archived items directly. That effect depends entirely on the status
     * value the caller passes.
     */
    @GET("desar/tareas/")
    suspend fun getTareasArchivados(
        @Query("status") status: String? = null,
        @Query("ordering") ordering: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * The default of 50 items means that a quehacer with more tareas is cut off at the first page.
     */
    @GET("desar/tareas/")
    suspend fun getTareasByQuehacer(
        @Query("quehacer") quehacerId: String,
        @Query("page_size") pageSize: Int = 50,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * Tareas asociadas a un plan, filtradas con ?quehacer__plan=.
     */
    @GET("desar/tareas/")
    suspend fun getTareasByPlan(
        @Query("quehacer__plan") planId: String,
        @Query("page_size") pageSize: Int = 100,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * page_size has no default, so every caller must choose a page length. Every filter left null
     * is dropped from the query string.
     */
    @GET("desar/consumos/")
    suspend fun listConsumos(
        @Query("tarea") tarea: String? = null,
        @Query("procedpaso") procedpaso: String? = null,
        @Query("quehacer") quehacer: String? = null,
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("status") status: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<ConsumoDto>>

    /**
     * The body is a free-form map sent unchanged. Its keys are not checked on the client.
     */
    @POST("desar/procedpasos/{id}/publicar/")
    suspend fun publicarProcedPaso(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    // ── Notificaciones ──
    @GET("utils/notificaciones/no-leidas-count/")
    suspend fun getUnreadNotificationsCount(): Response<Map<String, Any>>

    /**
     * This is a POST with no body. The notification id goes only in the path.
     */
    @POST("utils/notificaciones/{id}/marcar-leida/")
    suspend fun markNotificacionLeida(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * This is a POST with no body and no parameters.
     */
    @POST("utils/notificaciones/marcar-todas-leidas/")
    suspend fun markAllNotificacionesLeidas(): Response<Map<String, Any>>

    // ── Mensajería E2EE ──
    /** Publica la public key de chat del usuario autenticado. */
    @POST("chat/e2ee/me/key/")
    suspend fun publishMyChatKey(@Body body: Map<String, Any>): Response<Map<String, Any>>

    /** Envía un mensaje cifrado. */
    @POST("chat/messages/encrypted/")
    suspend fun postEncryptedMessage(@Body body: Map<String, Any>): Response<Map<String, Any>>

    // ── Blog — Embeds ──
    /** Preview de un embed generada en el servidor. */
    @POST("blog/articulo-embeds/preview/")
    suspend fun previewBlogEmbed(@Body body: Map<String, String>): Response<EmbedPreviewDto>

    // ── Dispositivos ──
    /**
     * Lista paginada de dispositivos IoT. Filtros opcionales:
     *  - `emprendimiento`: UUID del organigrama.
     *  - `estacion`: UUID de la estación.
     *  - `artefacto`: UUID del artefacto asociado.
     */
    @GET("desar/dispositivos/")
    suspend fun listDispositivos(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("estacion") estacion: String? = null,
        @Query("artefacto") artefacto: String? = null,
        @Query("page_size") pageSize: Int = 100,
    ): Response<PaginatedResponse<DispositivoDto>>

    /**
     * Lista sensores. Filtro opcional por dispositivo padre.
     */
    @GET("desar/sensores/")
    suspend fun listSensores(
        @Query("dispositivo") dispositivo: String? = null,
    ): Response<PaginatedResponse<SensorDto>>

    /**
     * Lista actuadores. Filtro opcional por dispositivo padre.
     */
    @GET("desar/actuadores/")
    suspend fun listActuadores(
        @Query("dispositivo") dispositivo: String? = null,
    ): Response<PaginatedResponse<ActuadorDto>>

    /**
     * Lecturas históricas de un sensor.
     */
    @GET("desar/lecturas/")
    suspend fun listLecturas(
        @Query("sensor") sensor: String,
        @Query("page_size") pageSize: Int = 200,
    ): Response<PaginatedResponse<LecturaDto>>

    /** Reglas IoT. */
    @GET("desar/reglas/")
    suspend fun listReglas(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("sensor") sensor: String? = null,
        @Query("actuador_objetivo") actuadorObjetivo: String? = null,
        @Query("activa") activa: Boolean? = null,
        @Query("page_size") pageSize: Int = 100,
    ): Response<PaginatedResponse<ReglaDto>>

    /** Log de ejecuciones de una regla (auditoría de disparos). */
    @GET("desar/ejecuciones-regla/")
    suspend fun listEjecucionesRegla(
        @Query("regla") regla: String,
        @Query("page_size") pageSize: Int = 50,
    ): Response<PaginatedResponse<EjecucionReglaDto>>

    /** Dispara una regla manualmente. */
    @POST("desar/reglas/{id}/probar/")
    suspend fun probarRegla(@Path("id") id: String): Response<ReglaProbarResp>

    /** Log de comandos IoT despachados. */
    @GET("desar/log-comandos-iot/")
    suspend fun listLogComandosIoT(
        @Query("dispositivo") dispositivo: String? = null,
        @Query("actuador") actuador: String? = null,
        @Query("page_size") pageSize: Int = 50,
    ): Response<PaginatedResponse<LogComandoIoTDto>>

    /**
     * Unlike the paginated lists, the reply is a bare JSON array, parsed as a list of maps.
     */
    @GET("desar/dispositivos/{id}/agentes-autorizados/")
    suspend fun listarAgentesAutorizadosDispositivo(
        @Path("id") id: String,
    ): Response<List<Map<String, Any>>>

    /**
     * The id is that of the source dispositivo; the reply is the new model that was created.
     */
    @POST("desar/dispositivos/{id}/guardar-como-modelo/")
    suspend fun guardarDispositivoComoModelo(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<DispModeloDto>

    /**
     * page_size is required, and emprendimiento is dropped from the query when null.
     */
    @GET("desar/disp-modelos/")
    suspend fun listDispModelos(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<DispModeloDto>>

    /**
     * Only page_size is sent; there is no emprendimiento filter on this list.
     */
    @GET("desar/disp-modelos/publicos/")
    suspend fun listDispModelosPublicos(
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<DispModeloDto>>

    /**
     * The id belongs to the model. The reply is the newly created dispositivo, not the model.
     */
    @POST("desar/disp-modelos/{id}/instanciar/")
    suspend fun instanciarDispModelo(
        @Path("id") id: String,
        @Body body: InstanciarModeloBody,
    ): Response<DispositivoDto>

    /**
     * This is a POST with no body. Any new token can only be found in the untyped reply map.
     */
    @POST("desar/dispositivos/{id}/regenerate-token/")
    suspend fun regenerarTokenDispositivo(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * This has the same shape as regenerarTokenDispositivo, but for agentes.
     */
    @POST("desar/agentes/{id}/regenerate-token/")
    suspend fun regenerateAgenteToken(@Path("id") id: String): Response<Map<String, Any>>

    // ── Cursos + Credacs ──
    /**
     * Inscribe al usuario en un curso.
     */
    @POST("cursos/cursos/{id}/inscribir/")
    suspend fun inscribirCurso(
        @Path("id") id: String,
    ): Response<Map<String, Any>>

    /**
     * Concede acceso al credac a un participante.
     */
    @POST("desar/credacs/{id}/grant/")
    suspend fun grantCredac(
        @Path("id") id: String,
        @Body body: CredacGrantRequest,
    ): Response<Map<String, Any>>

    
    /**
     * This has the same endpoint as grantCredac and differs only in the body type, which carries a
     * TTL. Any change to the path must be made in both methods.
     */
    @POST("desar/credacs/{id}/grant/")
    suspend fun grantCredacWithTTL(
        @Path("id") credacId: String,
        @Body body: CredacGrantRequestWithTTL,
    ): Response<Map<String, Any>>

    // ── Acuerdos CREDAC ──

    /**
     * Solicita acceso al credac.
     */
    @POST("desar/credacs/{id}/request-access/")
    suspend fun requestCredacAccess(
        @Path("id") credacId: String,
        @Body body: CredacRequestAccessBody,
    ): Response<CredacAccessRequestDto>

    /** Acepta una solicitud de acceso al credac. */
    @POST("desar/credac-access-requests/{id}/approve/")
    suspend fun approveCredacAccessRequest(
        @Path("id") requestId: String,
    ): Response<CredacAccessRequestDto>

    /** Rechaza una solicitud de acceso al credac. */
    @POST("desar/credac-access-requests/{id}/reject/")
    suspend fun rejectCredacAccessRequest(
        @Path("id") id: String,
        @Body body: CredacAccessRejectBody,
    ): Response<CredacAccessRequestDto>

    /** Lista de requests donde el usuario es solicitante o cliente dueño. */
    @GET("desar/credac-access-requests/")
    suspend fun listCredacAccessRequests(
        @Query("mine") mine: Boolean? = null,
        @Query("for_me") forMe: Boolean? = null,
        @Query("status") status: String? = null,
        @Query("credac") credacId: String? = null,
    ): Response<PaginatedResponse<CredacAccessRequestDto>>

    /**
     * Opt-in al escrow del credac.
     */
    @POST("desar/credacs/{id}/opt-in-escrow/")
    suspend fun optInEscrow(
        @Path("id") credacId: String,
        @Body body: CredacOptInEscrowBody,
    ): Response<Map<String, Any>>

    /** Revoca el opt-in en escrow. */
    @POST("desar/credacs/{id}/opt-out-escrow/")
    suspend fun optOutEscrow(
        @Path("id") credacId: String,
    ): Response<Map<String, Any>>

    /**
     * Lista de pending curso grants.
     */
    @GET("desar/pending-curso-grants/")
    suspend fun listPendingCursoGrants(
        @Query("mine") mine: Boolean? = null,
        @Query("for_me") forMe: Boolean? = null,
        @Query("status") status: String? = null,
        @Query("credac") credacId: String? = null,
    ): Response<PaginatedResponse<PendingCursoGrantDto>>

    /**
     * Rechaza un pending curso grant.
     */
    @POST("desar/pending-curso-grants/{id}/reject/")
    suspend fun rejectPendingCursoGrant(
        @Path("id") id: String,
    ): Response<PendingCursoGrantDto>

    // ── Planes ──
    @POST("desar/planes/{id}/replicar/")
    suspend fun replicarPlan(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * Retrofit uses the given string as the request URL. An absolute URL replaces the base URL
     * entirely, and a relative one is resolved against it. This differs from patchGenericObject,
     * where the path is always appended to the base URL.
     */
    @PATCH
    suspend fun patchByUrl(
        @Url url: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * Variante path-based: retrofit resuelve contra baseUrl + path, que va
     * sin codificar.
     */
    @PATCH("{path}")
    suspend fun patchGenericObject(
        @Path("path", encoded = true) path: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * The URL may be absolute or relative; relative values are resolved against the Retrofit base
     * URL. The body is the raw map, with no typed DTO to check the field names.
     */
    @POST
    suspend fun postByUrl(
        @Url url: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * The path is inserted with encoded = true, so Retrofit does not escape slashes or other
     * reserved characters. That lets a path such as "desar/tareas/<id>/" pass as one value. It
     * also means the caller must supply a string that is already valid URL text.
     */
    @POST("{path}")
    suspend fun postGenericObject(
        @Path("path", encoded = true) path: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    @Multipart
    @POST
    suspend fun postMultipartByUrl(
        @Url url: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part files: List<MultipartBody.Part>,
    ): Response<Map<String, Any>>

    /**
     * Multipart DELETE sobre una URL absoluta.
     */
    @Multipart
    @HTTP(method = "DELETE", hasBody = true)
    suspend fun deleteMultipartByUrl(
        @Url url: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody> = emptyMap(),
    ): Response<Map<String, Any>>

    // ── Perms ──
    @POST("perms/invitaciones/invitar/")
    suspend fun invitar(@Body body: Map<String, String>): Response<Map<String, Any>>

    /**
     * This is a POST with no body, with the invitation id only in the path.
     */
    @POST("perms/invitaciones/{id}/rechazar/")
    suspend fun rechazarInvitacion(@Path("id") id: String): Response<Map<String, Any>>

    // ── Staff ──
    @GET("accounts/staff-users/")
    suspend fun getStaffUsers(
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<StaffUserDto>>

    /**
     * The body is a string-to-string map, so every value must be sent as text.
     */
    @POST("accounts/staff-users/promover/")
    suspend fun promoteStaff(@Body body: Map<String, String>): Response<StaffUserDto>

    /**
     * This is a POST with no body. The reply is the affected StaffUserDto.
     */
    @POST("accounts/staff-users/{id}/quitar/")
    suspend fun removeStaff(@Path("id") id: String): Response<StaffUserDto>

    // ── Blog ──
    @POST("blog/articulos/{id}/publicar/")
    suspend fun publicarArticulo(@Path("id") id: String): Response<ArticuloDto>

    /**
     * This is a POST with no body. The reply is the updated comentario.
     */
    @POST("blog/comentarios/{id}/rechazar/")
    suspend fun rechazarComentarioBlog(@Path("id") id: String): Response<ComentarioBlogDto>

    // ── Organización ──
    @POST("organizacion/procedimientos/{id}/publicar/")
    suspend fun publicarProcedimiento(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * This has the same body shape as publicarProcedimiento: a free-form map.
     */
    @POST("organizacion/procesos/{id}/publicar/")
    suspend fun publicarProceso(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    // ── Diseño ──
    @POST("diseno/componentes/{id}/hacer-obsoleto/")
    suspend fun hacerComponenteObsoleto(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * This is a POST with no body; the reply is an untyped map.
     */
    @POST("diseno/modulos/{id}/hacer-obsoleto/")
    suspend fun hacerModuloObsoleto(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Paging is by page number, and the server's default page size applies.
     */
    @GET("diseno/votaciones/")
    suspend fun getVotaciones(
        @Query("page") page: Int,
    ): Response<PaginatedResponse<Map<String, Any>>>

    // ── Inversiones ──

    /**
     * Tenencias del socio (paginadas).
     */
    @GET("inversiones/tenencias-accion/")
    suspend fun getTenenciasBySocio(
        @Query("socio") socioId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * This uses the same endpoint as getTransaccionesAccionBySocio with different filters. Null
     * filters are omitted from the query.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccion(
        @Query("entidad") entidadId: String? = null,
        @Query("ronda") rondaId: String? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * If both socio filters are null, no filter is sent, and the server's unfiltered list comes
     * back.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionBySocio(
        @Query("socio_vendedor") socioVendedor: String? = null,
        @Query("socio_comprador") socioComprador: String? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * The body is a free-form map sent unchanged.
     */
    @POST("inversiones/dividendos-cobro/{id}/marcar-pagado/")
    suspend fun marcarCobroPagado(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * This is a POST with no body.
     */
    @POST("inversiones/compromisos/{id}/pausar/")
    suspend fun pausarCompromiso(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * This is a POST with no body; it mirrors pausarCompromiso.
     */
    @POST("inversiones/compromisos/{id}/reactivar/")
    suspend fun reactivarCompromiso(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * The body is a free-form map sent unchanged.
     */
    @POST("inversiones/casos/{id}/publicar/")
    suspend fun publicarCasoInversion(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    // ── Órdenes de compra ──
    @POST("compras/requisiciones/{id}/marcar-completada/")
    suspend fun marcarRequisicionCompletada(@Path("id") id: String): Response<Map<String, Any>>

    // ── Logística ──
    @GET("logistica/skus/")
    suspend fun listSkus(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("search") search: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<SkuDto>>

    // ── Soporte ──
    @GET("soporte/tickets/")
    suspend fun getTickets(): Response<PaginatedResponse<TicketDto>>

    // ── Notificaciones · acciones de lista ──

    /** POST /utils/recordatorios/{id}/posponer/ */
    @POST("utils/recordatorios/{id}/posponer/")
    suspend fun posponerRecordatorio(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    // ── Mensajes ──

    /** POST /chat/messages/{id}/resolver-confirmacion/ */
    @POST("chat/messages/{id}/resolver-confirmacion/")
    suspend fun resolverConfirmacion(
        @Path("id") messageId: String,
        @Body request: ResolverConfirmacionRequest,
    ): Response<Map<String, Any>>

}
