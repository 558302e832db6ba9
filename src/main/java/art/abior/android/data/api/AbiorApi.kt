/*
 * Declares the Retrofit service the app uses to reach its REST backend. Each method binds an HTTP
 * verb to a path resolved against the base URL. Retrofit builds the request from the annotated
 * parameters and decodes the reply into the return type. Almost every call is a suspend function
 * returning Response<T>, so an HTTP error comes back as a non-successful Response to inspect,
 * while a network failure throws. Request bodies are either typed request classes or maps whose
 * keys must match the server's field names, and many replies stay untyped maps read by key. A
 * query argument left null is dropped from the URL, so optional filters combine freely.
 */
package art.abior.android.data.api

import art.abior.android.data.model.AbrirContactoRequest
import art.abior.android.data.model.AccionDto
import art.abior.android.data.model.ActuadorDto
import art.abior.android.data.model.AgenteDto
import art.abior.android.data.model.AgenteKeypairDto
import art.abior.android.data.model.AgregadoConsumoDto
import art.abior.android.data.model.AplicarPropuestaRequest
import art.abior.android.data.model.AplicarPropuestaResponse
import art.abior.android.data.model.AportacionDto
import art.abior.android.data.model.AppReleaseDto
import art.abior.android.data.model.ArtefactoDto
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.ArticuloImgDto
import art.abior.android.data.model.ArverDto
import art.abior.android.data.model.AsignacionCasoAEmprendimientoDto
import art.abior.android.data.model.AsignacionCasoAPlanDto
import art.abior.android.data.model.AsignacionRondaACasoDto
import art.abior.android.data.model.AuthTokens
import art.abior.android.data.model.AvisoDto
import art.abior.android.data.model.BlogAnaliticasDto
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.CalDayDto
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.CapituloDto
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.CategoriaBlogDto
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.ChangePasswordResponse
import art.abior.android.data.model.ChoicesResponse
import art.abior.android.data.model.ClonarModeloBody
import art.abior.android.data.model.CobroPagoDto
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.CondicionanteDto
import art.abior.android.data.model.ConfirmarConsumoBody
import art.abior.android.data.model.ConsumoConfirmResp
import art.abior.android.data.model.ConsumoCreateBody
import art.abior.android.data.model.ConsumoDto
import art.abior.android.data.model.ContactoChatDto
import art.abior.android.data.model.CorreoAvisoDto
import art.abior.android.data.model.CrearOfertaRequest
import art.abior.android.data.model.CreateNotaRequest
import art.abior.android.data.model.CreateQuehacerRequest
import art.abior.android.data.model.CreateTareaRequest
import art.abior.android.data.model.CreateTicketRequest
import art.abior.android.data.model.CredacAccessApproveBody
import art.abior.android.data.model.CredacAccessRejectBody
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCipherDto
import art.abior.android.data.model.CredacCreateRequest
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacEscrowAgentActivateBody
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CredacEscrowAgentSetupBody
import art.abior.android.data.model.CredacGrantEntryDto
import art.abior.android.data.model.CredacGrantRequest
import art.abior.android.data.model.CredacGrantRequestWithTTL
import art.abior.android.data.model.CredacOptInEscrowBody
import art.abior.android.data.model.CredacRequestAccessBody
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.CursoDto
import art.abior.android.data.model.DashboardInversionesDto
import art.abior.android.data.model.DetonanteDto
import art.abior.android.data.model.DiagnosticoDto
import art.abior.android.data.model.DirectrizDto
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.DispatchIotBody
import art.abior.android.data.model.DispositivoCreateBody
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.DividendoDto
import art.abior.android.data.model.EjecucionReglaDto
import art.abior.android.data.model.EmbedPreviewDto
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
import art.abior.android.data.model.InstanciarModeloBody
import art.abior.android.data.model.InverAceptacionDto
import art.abior.android.data.model.InverOfertaDto
import art.abior.android.data.model.InverSolicitudDto
import art.abior.android.data.model.InvitacionDto
import art.abior.android.data.model.IotComandoBody
import art.abior.android.data.model.IotConfigDto
import art.abior.android.data.model.IotEstadoDto
import art.abior.android.data.model.IotProcedPasoFieldsBody
import art.abior.android.data.model.IotQuehacerFieldsBody
import art.abior.android.data.model.IupDto
import art.abior.android.data.model.LecturaDto
import art.abior.android.data.model.LogComandoIoTDto
import art.abior.android.data.model.LoginRequest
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
import art.abior.android.data.model.PendingCursoGrantApproveBody
import art.abior.android.data.model.PendingCursoGrantDto
import art.abior.android.data.model.PerfilUsuarioArtefaDto
import art.abior.android.data.model.PermisoGranularDto
import art.abior.android.data.model.PlanDto
import art.abior.android.data.model.PreparacionDashboardDto
import art.abior.android.data.model.ProcedPasoDto
import art.abior.android.data.model.ProcedimientoDto
import art.abior.android.data.model.ProcesoDto
import art.abior.android.data.model.PublicacionDto
import art.abior.android.data.model.PuestoDto
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.ReaccionToggleResponse
import art.abior.android.data.model.RecordatorioDto
import art.abior.android.data.model.RecurrenciaDto
import art.abior.android.data.model.RefreshRequest
import art.abior.android.data.model.RefreshResponse
import art.abior.android.data.model.ReglaCreateBody
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.ReglaProbarResp
import art.abior.android.data.model.RequisicionDto
import art.abior.android.data.model.RequisicionLineaDto
import art.abior.android.data.model.ResolveResponseDto
import art.abior.android.data.model.ResolverConfirmacionRequest
import art.abior.android.data.model.RondaDto
import art.abior.android.data.model.Room
import art.abior.android.data.model.SearchResponseDto
import art.abior.android.data.model.SensorDto
import art.abior.android.data.model.SistemaDto
import art.abior.android.data.model.SkuDto
import art.abior.android.data.model.SocioDto
import art.abior.android.data.model.SolicitudDesarDto
import art.abior.android.data.model.StaffPromoteRequest
import art.abior.android.data.model.StaffUserDto
import art.abior.android.data.model.SuscripcionBlogDto
import art.abior.android.data.model.TareaDto
import art.abior.android.data.model.TestArtefaDto
import art.abior.android.data.model.TestVersionDto
import art.abior.android.data.model.TicketDto
import art.abior.android.data.model.TipoEntidadChoiceDto
import art.abior.android.data.model.ToggleFavoritoRequest
import art.abior.android.data.model.ToggleFavoritoResponse
import art.abior.android.data.model.TwoFactorChallengeOtpRequest
import art.abior.android.data.model.TwoFactorChallengeResponse
import art.abior.android.data.model.TwoFactorPasswordRequest
import art.abior.android.data.model.TwoFactorResendRequest
import art.abior.android.data.model.TwoFactorResendResponse
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorSetupResponse
import art.abior.android.data.model.TwoFactorStatusResponse
import art.abior.android.data.model.TwoFactorVerifyRequest
import art.abior.android.data.model.TwoFactorVerifySetupRequest
import art.abior.android.data.model.UserContextResponse
import art.abior.android.data.model.UserKeypairDto
import art.abior.android.data.model.UserProfileResponse

import kotlin.Unit
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Applied to the whole interface so Kotlin emits no wildcard types in the JVM method signatures.
 * Without it, Map<String, Any?> would compile to Map<String, ? extends Object>. Retrofit reads
 * these signatures by reflection and refuses parameter types that contain wildcards, so every map
 * body typed with Any or Any? depends on this annotation staying here.
 */
@JvmSuppressWildcards
interface AbiorApi {
    /**
     * Posts the contact request to the chat service and decodes the reply as a Room, the same type
     * getRooms returns, so the result can join the rooms list without conversion.
     */
    @POST("chat/rooms/abrir-con-contacto/")
    suspend fun abrirConContacto(@Body request: AbrirContactoRequest): Response<Room>

    /**
     * The id replaces {id} and is percent-encoded, so it cannot add path segments. The configured
     * converter serializes the caller's map as the request body. The reply stays a Map<String,
     * Any?>, so callers read fields by key and must cope with missing keys.
     */
    @POST("inversiones/casos/{id}/abrir-ronda/")
    suspend fun abrirRondaCasoInversion(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    @POST("inversiones/ofertas/{id}/aceptar/")
    suspend fun aceptarInverOferta(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Accepts one invitation with a bodiless POST. rechazarInvitacion is the counterpart on the
     * same resource, and getInvitacionesPendientes lists ids of the kind both calls take.
     */
    @POST("perms/invitaciones/{id}/aceptar/")
    suspend fun aceptarInvitacion(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * PATCH goes to an action sub-path of one escrow agent, not to the agent resource itself. The
     * typed body is serialized whole. The reply uses the same CredacEscrowAgentDto that
     * setupEscrowAgent and getEscrowAgentForEmprendimiento return.
     */
    @PATCH("desar/credac-escrow-agent/{id}/activate/")
    suspend fun activateEscrowAgent(
        @Path("id") id: String,
        @Body body: CredacEscrowAgentActivateBody,
    ): Response<CredacEscrowAgentDto>

    /**
     * No id is in the path, so everything the server needs to locate the proposal must travel in
     * the AplicarPropuestaRequest body.
     */
    @POST("desar/preparacion/aplicar-propuesta/")
    suspend fun aplicarPropuestaPreparacion(
        @Body body: AplicarPropuestaRequest,
    ): Response<AplicarPropuestaResponse>

    /**
     * Overloaded further down by an approveCredacAccessRequest that takes only the id, and both
     * post to the same approve path. Kotlin picks this one only when a CredacAccessApproveBody
     * argument is passed; otherwise the bodiless variant goes out.
     */
    @POST("desar/credac-access-requests/{id}/approve/")
    suspend fun approveCredacAccessRequest(
        @Path("id") id: String,
        @Body body: CredacAccessApproveBody,
    ): Response<CredacAccessRequestDto>

    /**
     * Approval carries a typed body, while rejectPendingCursoGrant on the same resource sends
     * none. Both decode the reply as PendingCursoGrantDto, so the caller can replace the listed
     * grant with the returned state.
     */
    @POST("desar/pending-curso-grants/{id}/approve/")
    suspend fun approvePendingCursoGrant(
        @Path("id") id: String,
        @Body body: PendingCursoGrantApproveBody,
    ): Response<PendingCursoGrantDto>

    /**
     * One of three moderation actions on a blog comment, with rechazarComentarioBlog and
     * spamComentarioBlog. All three are bodiless POSTs that return ComentarioBlogDto.
     */
    @POST("blog/comentarios/{id}/aprobar/")
    suspend fun aprobarComentarioBlog(@Path("id") id: String): Response<ComentarioBlogDto>

    /**
     * Bodiless state change on a requisition. cancelarRequisicion, by contrast, requires a map
     * body. marcarRequisicionCompletada and completarRequisicion both post to the same
     * marcar-completada path.
     */
    @POST("compras/requisiciones/{id}/aprobar/")
    suspend fun aprobarRequisicion(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Returns the article as ArticuloDto, the same type publicarArticulo and getArticulo return,
     * so the caller gets the post-change record in this one round trip.
     */
    @POST("blog/articulos/{id}/archivar/")
    suspend fun archivarArticulo(@Path("id") id: String): Response<ArticuloDto>

    /**
     * Archives one aviso by id. getAvisos can then include or exclude archived avisos through its
     * archivado filter.
     */
    @POST("desar/avisos/{id}/archivar/")
    suspend fun archivarAviso(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Carries only the id, so any data the entry needs must already be on the server from
     * createAsiento or a later update.
     */
    @POST("contabilidad/asientos/{id}/asentar/")
    suspend fun asentarAsiento(@Path("id") id: String): Response<Map<String, Any?>>

    @Multipart
    @PATCH("desar/notas/{id}/")
    suspend fun attachNotaDibujo(
        @Path("id") id: String,
        @Part dibujo_png: MultipartBody.Part,
        @Part("dibujo_metadata") metadata: RequestBody,
    ): Response<NotaDto>

    /**
     * Authorizes an agent on one device from a caller-built map.
     * listarAgentesAutorizadosDispositivo reads back the authorized list for the same device id.
     */
    @POST("desar/dispositivos/{id}/autorizar-agente/")
    suspend fun autorizarAgenteDispositivo(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * Bodiless cancel of an access request. Approve and reject on the same resource take bodies,
     * and all three return CredacAccessRequestDto.
     */
    @POST("desar/credac-access-requests/{id}/cancel/")
    suspend fun cancelCredacAccessRequest(@Path("id") id: String): Response<CredacAccessRequestDto>

    /**
     * One of three bodiless compromiso state actions, with pausarCompromiso and
     * reactivarCompromiso. This one keeps the reply as Map<String, Any?>, while the other two
     * declare Map<String, Any>.
     */
    @POST("inversiones/compromisos/{id}/cancelar/")
    suspend fun cancelarCompromiso(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Shares ConsumoConfirmResp with confirmarConsumo, so the same reply-handling code can serve
     * both outcomes of a pending consumo. Cancel needs no body; confirm needs a
     * ConfirmarConsumoBody.
     */
    @POST("desar/consumos/{id}/cancelar/")
    suspend fun cancelarConsumo(@Path("id") id: String): Response<ConsumoConfirmResp>

    /**
     * Unlike aprobarRequisicion, cancellation declares a map body, so callers must pass one. An
     * empty map still satisfies Retrofit and is sent as an empty object.
     */
    @POST("compras/requisiciones/{id}/cancelar/")
    suspend fun cancelarRequisicion(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * Closes a round by id with no body. emitirAccionesPendientes is a separate action on the same
     * round path.
     */
    @POST("inversiones/rondas/{id}/cerrar/")
    suspend fun cerrarRonda(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * The password fields travel in an untyped map, so their key names are not checked at compile
     * time. The reply is decoded as ChangePasswordResponse.
     */
    @POST("auth/password-change/")
    suspend fun changePassword(
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<ChangePasswordResponse>

    /**
     * Clones one device model, identified by the path id, with the options in ClonarModeloBody.
     * The reply is decoded as DispModeloDto, the type getDispModelo and listDispModelos use.
     */
    @POST("desar/disp-modelos/{id}/clonar/")
    suspend fun clonarDispModelo(
        @Path("id") id: String,
        @Body body: ClonarModeloBody,
    ): Response<DispModeloDto>

    /**
     * Confirms a consumo with a typed body. The returned ConsumoConfirmResp has the same shape
     * that cancelarConsumo returns.
     */
    @POST("desar/consumos/{id}/confirmar/")
    suspend fun confirmarConsumo(
        @Path("id") id: String,
        @Body body: ConfirmarConsumoBody,
    ): Response<ConsumoConfirmResp>

    /** Consumos agregados, opcionalmente filtrados por quehacer. */
    @GET("desar/consumos/agregado-por-quehacer/")
    suspend fun consumosAgregadoPorQuehacer(
        @Query("quehacer") quehacer: String? = null,
    ): Response<List<AgregadoConsumoDto>>

    /**
     * Creates a release of one proceso from a map body. getProcesoReleases lists releases for the
     * same proceso id.
     */
    @POST("organizacion/procesos/{id}/release/")
    suspend fun crearProcesoRelease(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * No object id is in the path, so the map must identify the object the recurrence attaches to.
     * getRecurrencias with content_type_model and object_id reads recurrences back per object.
     */
    @POST("utils/recurrencias/crear-para-objeto/")
    suspend fun crearRecurrencia(
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * Starts a long run of create calls that POST a caller-built map to a collection path. Nothing
     * here validates the keys, so a misspelled field is not caught before the request goes out.
     * The reply stays a map unless a DTO type is declared.
     */
    @POST("inversiones/acciones/")
    suspend fun createAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Decodes the new agent as AgenteDto, the type getAgente returns, while getAgenteRaw reads the
     * same resource as a map.
     */
    @POST("desar/agentes/")
    suspend fun createAgente(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AgenteDto>

    @POST("logistica/almacenes/")
    suspend fun createAlmacen(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * This create leaves the reply as a map. Typed reads such as getAportacionesByCompromiso
     * decode the same collection as AportacionDto.
     */
    @POST("inversiones/aportaciones/")
    suspend fun createAportacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Posts to the root artefactos collection. updateArtefacto and uploadArtefactoImage later
     * patch the created record by id.
     */
    @POST("artefactos/")
    suspend fun createArtefacto(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * blog/articulos holds blog articles. createArticuloCompra and createArticuloMkt post to the
     * compras and marketing collections, which share the word but are separate resources with
     * their own fields.
     */
    @POST("blog/articulos/")
    suspend fun createArticulo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ArticuloDto>

    @POST("compras/articulos/")
    suspend fun createArticuloCompra(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/articulos/")
    suspend fun createArticuloMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * arvers sits at the root, beside artefactos. updateArver, updateArverStatus and
     * uploadArverImage patch the created record by id.
     */
    @POST("arvers/")
    suspend fun createArver(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates an accounting entry from a map. asentarAsiento then acts on the same resource by id
     * without a body.
     */
    @POST("contabilidad/asientos/")
    suspend fun createAsiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * createAsignacionCaso near the end of the interface posts to this same path with the same
     * body and reply types. getAsignacionesCasoEmprendimiento finds existing links by both ids.
     */
    @POST("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun createAsignacionCasoEmprendimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @POST("inversiones/asignaciones-caso-plan/")
    suspend fun createAsignacionCasoPlan(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAPlanDto>

    /**
     * Links a ronda to a caso. getAsignacionesRondaCaso looks such links up with three filters,
     * and deleteAsignacionRondaCaso removes one by the link's own id.
     */
    @POST("inversiones/asignaciones-ronda-caso/")
    suspend fun createAsignacionRondaCaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionRondaACasoDto>

    /**
     * Creates an aviso. Targets are separate records, created through createAvisoTarget and
     * removed through deleteAvisoTarget.
     */
    @POST("desar/avisos/")
    suspend fun createAviso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/aviso-targets/")
    suspend fun createAvisoTarget(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Decodes the new blog as BlogDto. Categories, articles and comments are then read per blog by
     * passing its id as a filter.
     */
    @POST("blog/blogs/")
    suspend fun createBlog(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BlogDto>

    @POST("marketing/caminos/")
    suspend fun createCamino(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/camino-etapas/")
    suspend fun createCaminoetapa(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/campanas/")
    suspend fun createCampana(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a gafete capability. updateCapacidadGafete patches it, and getCapacidadesGafete
     * lists capabilities by emprendimiento or gafete.
     */
    @POST("desar/capacidades-gafete/")
    suspend fun createCapacidadGafete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CapacidadGafeteDto>

    /**
     * createCaso posts to this same path but leaves the reply as a map; this one decodes
     * CasoInversionDto.
     */
    @POST("inversiones/casos/")
    suspend fun createCasoInversion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CasoInversionDto>

    /**
     * Overloaded on body type with the next method. A Map argument selects this one and a
     * CedulaFiscalRequest selects the typed one. Both post to the same collection and return
     * CedulaFiscalDto.
     */
    @POST("entis/cedulas-fiscales/")
    suspend fun createCedulaFiscal(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CedulaFiscalDto>

    /**
     * Typed variant whose request class fixes the field names that the map overload leaves to the
     * caller.
     */
    @POST("entis/cedulas-fiscales/")
    suspend fun createCedulaFiscal(@Body body: art.abior.android.data.model.CedulaFiscalRequest): Response<CedulaFiscalDto>

    /**
     * Creates a cobro/pago entry. getCobrosPagosByMonedero, getCobroPagoCalendario and getForecast
     * read records under the same cobros-pagos path.
     */
    @POST("finanzas/cobros-pagos/")
    suspend fun createCobroPago(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a blog comment. Moderation then goes through aprobarComentarioBlog,
     * rechazarComentarioBlog or spamComentarioBlog, and getComentariosBlog can filter by estado.
     */
    @POST("blog/comentarios/")
    suspend fun createComentarioBlog(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ComentarioBlogDto>

    @POST("diseno/componentes/")
    suspend fun createComponente(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ComponenteDto>

    @POST("desar/condicionantes/")
    suspend fun createCondicionante(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a tab configuration. getConfiguracionTabs reads configurations back by content_type
     * id and object_id, not by model name.
     */
    @POST("perms/configuracion-tabs/")
    suspend fun createConfiguracionTabs(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Typed create, unlike most of its neighbours. ConsumoCreateBody fixes the field names, and
     * the reply decodes as ConsumoDto, the type listConsumos pages through.
     */
    @POST("desar/consumos/")
    suspend fun createConsumo(@Body body: ConsumoCreateBody): Response<ConsumoDto>

    @POST("marketing/contactos/")
    suspend fun createContactoMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/contenidos/")
    suspend fun createContenido(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a credac from a typed request. Grants, access requests, escrow opt-in and revocation
     * all later address it by its id in the path.
     */
    @POST("desar/credacs/")
    suspend fun createCredac(@Body body: CredacCreateRequest): Response<CredacDto>

    /**
     * Creates an acceptance criterion. cumplirCriterio and desmarcarCriterio later act on it by
     * id.
     */
    @POST("desar/criterios-aceptacion/")
    suspend fun createCriterioAceptacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CriterioAceptacionDto>

    @POST("marketing/ctas/")
    suspend fun createCta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/detonantes/")
    suspend fun createDetonante(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * The request body reuses DispModeloDto, the same type the reply and getDispModelo use, so
     * whatever the caller leaves in that object is serialized as it stands.
     */
    @POST("desar/disp-modelos/")
    suspend fun createDispModelo(@Body body: DispModeloDto): Response<DispModeloDto>

    /** Registrar un nuevo dispositivo. */
    @POST("desar/dispositivos/")
    suspend fun createDispositivo(@Body body: DispositivoCreateBody): Response<DispositivoDto>

    /**
     * Posts to inversiones/dividendos. The dividendos-emision collection read by
     * getDividendosEmisionByEntidad is a separate path.
     */
    @POST("inversiones/dividendos/")
    suspend fun createDividendo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("finanzas/egresos/")
    suspend fun createEgreso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("emprendimientos/")
    suspend fun createEmprendimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates under the root entidades path, where updateEntidad and uploadEntidadImage also
     * patch. getEntidadesPorOficio reads the different entis/entidades path.
     */
    @POST("entidades/")
    suspend fun createEntidad(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("logistica/entradas/")
    suspend fun createEntradaInv(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/entregas/")
    suspend fun createEntrega(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a calendar event. getEvento, getEventoRecordatorios and listRecordatoriosByEvento
     * then read it by id.
     */
    @POST("desar/eventos/")
    suspend fun createEvento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/exhibidores/")
    suspend fun createExhibidor(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * facrec below is the sibling collection in the same contabilidad section. Each has one read
     * by emprendimiento and one by entidad.
     */
    @POST("contabilidad/facexp/")
    suspend fun createFacexp(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("contabilidad/facrec/")
    suspend fun createFacrec(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a fase through desar/fases. createFaseByEmp posts through the emprendimiento path
     * instead, and getFasesByEmprendimiento reads this collection.
     */
    @POST("desar/fases/")
    suspend fun createFase(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("diseno/funciones/")
    suspend fun createFuncion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /** Crear Gafete. */
    @POST("perms/gafetes/")
    suspend fun createGafete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<GafeteDto>

    @POST("diseno/historias-usuario/")
    suspend fun createHistoriaUsuario(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<HistoriaUsuarioDto>

    @POST("desar/hitos/")
    suspend fun createHito(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/impedimentos/")
    suspend fun createImpedimento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("finanzas/ingresos/")
    suspend fun createIngreso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates an inversion offer. aceptarInverOferta and aceptarOferta act on it by id, and
     * getInverOfertasBySolicitud lists offers per solicitud.
     */
    @POST("inversiones/ofertas/")
    suspend fun createInverOferta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("inversiones/solicitudes/")
    suspend fun createInverSolicitud(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/leads/")
    suspend fun createLead(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Creates a manual. getManualesByArtefacto, getCapitulosByManual and getHojasByCapitulo walk
     * down from manuals to chapters to sheets by id.
     */
    @POST("artefa/manuales/")
    suspend fun createManual(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/marcas/")
    suspend fun createMarca(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/marca-certificados/")
    suspend fun createMarcaCertificado(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Decodes the new module as ModuloDto. hacerModuloObsoleto later acts on it, and getModulos
     * can filter on obsoleto.
     */
    @POST("diseno/modulos/")
    suspend fun createModulo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ModuloDto>

    /**
     * Monedero calls use the finanzas/cuentas collection. getMonedero and getMonederos decode it
     * as MonederoDto, while getCuentas reads the same path as maps.
     */
    @POST("finanzas/cuentas/")
    suspend fun createMonedero(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * registrarMovimiento near the end of the interface posts to the same path with the same map
     * and reply types.
     */
    @POST("finanzas/movimientos/")
    suspend fun createMovimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/newsletters/")
    suspend fun createNewsletter(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("auth/token/")
    suspend fun getToken(@Body body: Map<String, String>): Response<Map<String, Any>>

    /**
     * Posts to auth/2fa/ itself, while setup2fa and setupTwoFactorEnable use auth/2fa/setup/ with
     * the same reply type. disable2fa sends the same request class.
     */
    @POST("auth/2fa/")
    suspend fun confirm2faSetup(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    /**
     * verifyDisable2fa and disableTwoFactor post to the matching disable-verify path.
     */
    @POST("auth/2fa/disable/")
    suspend fun disable2fa(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    /**
     * With this default header, a cache that honours request directives must revalidate with the
     * server and must not store the reply. The 2FA status read after a setup or disable therefore
     * comes from the server.
     */
    @GET("auth/2fa/status/")
    suspend fun get2faStatus(
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<TwoFactorStatusResponse>

    // ── Organizacion ──────────────────────────────────────────────────────────

    @GET("organizacion/puestos/")
    suspend fun getPuestos(): Response<PaginatedResponse<PuestoDto>>

    /**
     * Unfiltered list; getProcesosByEmprendimiento narrows the same collection. The reply holds
     * one page, so further pages have to be fetched from its next link by URL.
     */
    @GET("organizacion/procesos/")
    suspend fun getProcesos(): Response<PaginatedResponse<ProcesoDto>>

    /**
     * Creates a proceso from a map. ejecutarProceso and crearProcesoRelease then act on it by id.
     */
    @POST("organizacion/procesos/")
    suspend fun createProceso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any>>

    /**
     * Runs one proceso with a map of inputs. The reply is a map, so the outcome of the run is read
     * by key.
     */
    @POST("organizacion/procesos/{id}/ejecutar/")
    suspend fun ejecutarProceso(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, Any>>

    /**
     * Creates a procedimiento. publicarProcedimiento and getProcedimientoVersiones then work on
     * its id.
     */
    @POST("organizacion/procedimientos/")
    suspend fun createProcedimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Blog ──────────────────────────────────────────────────────────────────

    @GET("blog/blogs/")
    suspend fun getBlogs(): Response<PaginatedResponse<BlogDto>>

    /**
     * Each null filter is left out of the query, so getArticulos() lists articles with no blog,
     * status or visibility restriction. page_size defaults to ApiConfig.DEFAULT_PAGE_SIZE. The
     * default header keeps caches from serving a stored copy unrevalidated or storing the reply.
     */
    @GET("blog/articulos/")
    suspend fun getArticulos(
        @Query("blog") blog: String? = null,
        @Query("status") status: String? = null,
        @Query("visibility") visibility: String? = null,
        @Query("page_size") pageSize: Int = ApiConfig.DEFAULT_PAGE_SIZE,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<ArticuloDto>>

    /**
     * Single article by id. archivarArticulo, publicarArticulo and updateArticulo return the same
     * ArticuloDto shape.
     */
    @GET("blog/articulos/{id}/")
    suspend fun getArticulo(@Path("id") id: String): Response<ArticuloDto>

    /**
     * Response<Unit> carries no payload, so the caller judges the outcome only by isSuccessful or
     * code().
     */
    @DELETE("blog/articulos/{id}/")
    suspend fun deleteArticulo(@Path("id") id: String): Response<Unit>

    @DELETE("blog/blogs/{id}/")
    suspend fun deleteBlog(@Path("id") id: String): Response<Unit>

    // ── Desar ─────────────────────────────────────────────────────────────────

    @GET("desar/solicitudes-desar/")
    suspend fun getSolicitudesDesar(): Response<PaginatedResponse<SolicitudDesarDto>>

    /**
     * Overloaded further down by a createSolicitudDesar that takes CrearSolicitudBody. Kotlin
     * chooses by argument type, and both return SolicitudDesarDto.
     */
    @POST("desar/solicitudes-desar/")
    suspend fun createSolicitudDesar(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SolicitudDesarDto>

    @DELETE("desar/solicitudes-desar/{id}/")
    suspend fun deleteSolicitudDesar(@Path("id") id: String): Response<Unit>

    /**
     * Unfiltered. The getSistemas(empId) overload further down requires an emprendimiento and
     * sends it as a filter.
     */
    @GET("desar/sistemas/")
    suspend fun getSistemas(): Response<PaginatedResponse<SistemaDto>>

    @POST("desar/sistemas/")
    suspend fun createSistema(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SistemaDto>

    /**
     * All three filters are nullable and dropped when null, so getAgentes() lists agents without
     * filtering. Passing activo = false sends activo=false, which is not the same as leaving it
     * null.
     */
    @GET("desar/agentes/")
    suspend fun getAgentes(
        @Query("responsable") responsable: String? = null,
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("activo") activo: Boolean? = null,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AgenteDto>>

    /**
     * getAgenteRaw reads the same path as a map and keeps every field of the reply.
     */
    @GET("desar/agentes/{id}/")
    suspend fun getAgente(@Path("id") id: String): Response<AgenteDto>

    @GET("desar/agentes/{id}/")
    suspend fun getAgenteRaw(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Work summary of one agent, returned as a map read by key.
     */
    @GET("desar/agentes/{id}/resumen-trabajo/")
    suspend fun getAgenteResumenTrabajo(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * setupAgenteCredacKeypair creates the agent's key pair and deleteAgenteCredacKeypair removes
     * it. All three calls address it by the agent id.
     */
    @GET("desar/agentes/{id}/credac-keypair/")
    suspend fun getAgenteCredacKeypair(@Path("id") agenteId: String): Response<AgenteKeypairDto>

    @DELETE("desar/agentes/{id}/credac-keypair/")
    suspend fun deleteAgenteCredacKeypair(@Path("id") agenteId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * createQuehacerGeneric posts to the same path with a free-form map instead of
     * CreateQuehacerRequest.
     */
    @POST("desar/quehaceres/")
    suspend fun createQuehacer(@Body request: CreateQuehacerRequest): Response<QuehacerDto>

    /**
     * Query names come from ApiConfig constants. A bare getQuehaceres() call resolves here, not to
     * the page/search overload further down, because that one has no defaults for page and search.
     * limite is a String and is sent as written.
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
     * Takes the same filters as getQuehaceres plus page. Passing page = null omits the parameter
     * and leaves the page choice to the server.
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

    @POST("desar/quehaceres/")
    suspend fun createQuehacerGeneric(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<QuehacerDto>

    /**
     * Typed create. The reply TareaDto is the same type that getTareas and getTareasByQuehacer
     * page through.
     */
    @POST("desar/tareas/")
    suspend fun createTarea(@Body request: CreateTareaRequest): Response<TareaDto>

    /**
     * The path is the ApiConfig.DESAR_TAREAS constant, which must be a compile-time constant
     * because annotation arguments are. A bare getTareas() call lands here, since the other
     * getTareas overload has no default for page.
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
     * updateNota patches with the same CreateNotaRequest shape, and attachNotaDibujo adds a
     * drawing as multipart.
     */
    @POST("desar/notas/")
    suspend fun createNota(@Body request: CreateNotaRequest): Response<NotaDto>

    @DELETE("desar/notas/{id}/")
    suspend fun deleteNota(@Path("id") id: String): Response<Unit>

    @GET("desar/correos-avisos/{id}/")
    suspend fun getCorreoAviso(@Path("id") id: String): Response<CorreoAvisoDto>

    /**
     * No Cache-Control header is sent here, unlike many list reads. target_model and
     * target_object_id together narrow avisos to one object, and each null filter is left out.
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
     * Creates a plan from a map. replicarPlan, updatePlanStatus and getPlanDashboard then work on
     * its id.
     */
    @POST("desar/planes/")
    suspend fun createPlan(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Generic Backend Client ────────────────────────────────────────────────

    @POST("{path}")
    suspend fun createGenericObject(
        @Path("path", encoded = true) path: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * With encoded = true the value goes in without percent-encoding, so a path like
     * desar/notas/abc/ keeps its slashes. The caller must therefore pass segments that are already
     * encoded. A leading slash would resolve from the host root and drop any path the base URL
     * carries.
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
     * Creates a socio from a map. getSociosByEntidad and listSocios read that collection as
     * SocioDto.
     */
    @POST("inversiones/socios/")
    suspend fun createSocio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Typed read of the aportacion collection filtered by entidad. A null entidadId drops the
     * filter.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByEntidad(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<AportacionDto>>

    /**
     * Both getAportacion overloads take id as a String. Kotlin then prefers the one that leaves no
     * parameter to a default, so getAportacion(id) resolves to this map version. The AportacionDto
     * overload further down runs only when a Cache-Control argument is passed too.
     */
    @GET("inversiones/aportaciones/{id}/")
    suspend fun getAportacion(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @DELETE("inversiones/aportaciones/{id}/")
    suspend fun deleteAportacion(@Path("id") id: String): Response<Unit>

    @POST("marketing/perfiles/")
    suspend fun createPerfilMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * page defaults to 1, so the first page is fetched unless another is named. The rows stay
     * maps.
     */
    @GET("marketing/articulos/")
    suspend fun getArticulosMkt(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("marketing/paginas/")
    suspend fun getPaginas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("marketing/paginas/")
    suspend fun createPagina(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Overloaded by getPropuestas(page: Int) further down, and the argument type picks the
     * variant. getPropuestas() and a String call land here and send at most the entidad filter.
     */
    @GET("diseno/propuestas/")
    suspend fun getPropuestas(@Query("entidad") entidadId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("diseno/propuestas/")
    suspend fun createPropuesta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * getVotaciones() with no argument lands here and sends no filter. The Int overload further
     * down pages the same collection instead.
     */
    @GET("diseno/votaciones/")
    suspend fun getVotaciones(@Query("propuesta") propuestaId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("diseno/votaciones/")
    suspend fun createVotacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("diseno/historias-usuario/")
    suspend fun getHistoriasUsuario(@Query("artefacto") artefactoId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("diseno/historias-usuario/{id}/")
    suspend fun deleteHistoriaUsuario(@Path("id") id: String): Response<Unit>

    /**
     * Same query as getAccionesByEntidad. This variant keeps rows as maps, while that one decodes
     * AccionDto.
     */
    @GET("inversiones/acciones/")
    suspend fun getAccionesByEntidadRaw(@Query("entidad") entidadId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Filters by procedimiento id. getProcedPasosByProcedimiento reaches the same collection
     * through object_id and content_type__model instead.
     */
    @GET("desar/procedpasos/")
    suspend fun getProcedPasos(@Query("procedimiento") procedimientoId: String? = null): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Soporte ───────────────────────────────────────────────────────────────

    @GET("soporte/tickets/")
    suspend fun getTicketsRaw(
        @Query("category") category: String? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Overloaded by createTicket(CreateTicketRequest) further down. Both post to soporte/tickets
     * and return TicketDto, and the argument type decides which body shape is sent.
     */
    @POST("soporte/tickets/")
    suspend fun createTicket(
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Response<TicketDto>

    // ── Arvers ────────────────────────────────────────────────────────────────

    @GET("arvers/{id}/")
    suspend fun getArver(@Path("id") id: String): Response<ArverDto>

    /**
     * Same path as getArver; this one keeps the full reply as a map.
     */
    @GET("arvers/{id}/")
    suspend fun getArverMap(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("arvers/")
    suspend fun getArvers(): Response<PaginatedResponse<ArverDto>>

    /**
     * artefacto is required and the rest are optional. recomendada = null leaves recommendation
     * unfiltered, and ordering is passed through unchanged.
     */
    @GET("arvers/")
    suspend fun getArversByArtefacto(
        @Query("artefacto") artefactoId: String,
        @Query("recomendada") recomendada: Boolean? = null,
        @Query("page_size") pageSize: Int? = null,
        @Query("ordering") ordering: String? = null
    ): Response<PaginatedResponse<ArverDto>>

    /**
     * Unfiltered caso list as maps. getCasosByEntidadRaw, getCasosInversion and listCasosInversion
     * narrow the same path.
     */
    @GET("inversiones/casos/")
    suspend fun getCasos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * No filters. The overload with entidad and estado further down is the filtered read of the
     * same collection.
     */
    @GET("inversiones/ofertas-venta-accion/")
    suspend fun getOfertasVentaAccion(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("artefactos/")
    suspend fun getArtefactos(): Response<PaginatedResponse<ArtefactoDto>>

    /**
     * Single artefacto as a map, while getArtefactos decodes list rows as ArtefactoDto.
     */
    @GET("artefactos/{id}/")
    suspend fun getArtefacto(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("inversiones/rondas/")
    suspend fun getRondas(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("inversiones/compromisos/")
    suspend fun getCompromisos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Requires the entidad filter and keeps rows as maps, unlike getCasosInversion, which decodes
     * CasoInversionDto.
     */
    @GET("inversiones/casos/")
    suspend fun getCasosByEntidadRaw(
        @Query("entidad") entidadId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Inversiones (extended) ────────────────────────────────────────────────

    @POST("inversiones/casos/")
    suspend fun createCaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * This and the next three getAportacionesBy* calls differ only in the single filter they send.
     * Each defaults to a no-cache, no-store header, so a list read after a new aportacion is not
     * answered from a stored copy.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByCompromiso(
        @Query("compromiso") compromisoId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByEmprendimiento(
        @Query("emprendimiento") emprendimientoId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesBySocio(
        @Query("socio") socioId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    @GET("inversiones/aportaciones/")
    suspend fun getAportacionesByRonda(
        @Query("ronda") rondaId: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Typed overload of getAportacion. A one-argument call goes to the map overload, so callers
     * reach this one by passing cacheControl explicitly, e.g. getAportacion(id, "no-cache").
     */
    @GET("inversiones/aportaciones/{id}/")
    suspend fun getAportacion(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<AportacionDto>

    @GET("inversiones/acciones/")
    suspend fun getAccionesByEntidad(
        @Query("entidad") entidadId: String
    ): Response<PaginatedResponse<AccionDto>>

    /**
     * page defaults to 1; the reply is one page of warehouse rows as maps.
     */
    @GET("logistica/almacenes/")
    suspend fun getAlmacenes(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Inversiones Find-By Helpers ───────────────────────────────────────────

    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionByCaso(
        @Query("caso") casoId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Sends the empresa id under the entidad key, so the parameter name and the query name differ.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionByEmpresa(
        @Query("entidad") empresaId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Creates a share transaction. ejecutarTransaccionAccion acts on it afterwards by id.
     */
    @POST("inversiones/transacciones-accion/")
    suspend fun createTransaccionAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Both ids are required, so the result is narrowed to links between that caso and that
     * emprendimiento. An empty page means no such link was found, and
     * createAsignacionCasoEmprendimiento can add one.
     */
    @GET("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun getAsignacionesCasoEmprendimiento(
        @Query("caso_inversion") caso: String,
        @Query("emprendimiento") emprendimiento: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AsignacionCasoAEmprendimientoDto>>

    @DELETE("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun deleteAsignacionCasoEmprendimiento(@Path("id") id: String): Response<Unit>

    /**
     * Same two-id lookup for caso and plan. Unlike the emprendimiento lookup, it sends no
     * Cache-Control header.
     */
    @GET("inversiones/asignaciones-caso-plan/")
    suspend fun getAsignacionesCasoPlan(
        @Query("caso_inversion") caso: String,
        @Query("plan") plan: String
    ): Response<PaginatedResponse<AsignacionCasoAPlanDto>>

    @DELETE("inversiones/asignaciones-caso-plan/{id}/")
    suspend fun deleteAsignacionCasoPlan(@Path("id") id: String): Response<Unit>

    /**
     * Three required filters, the third reached through the caso's emprendimiento
     * (caso_inversion__emprendimiento). All three values are sent together on every call.
     */
    @GET("inversiones/asignaciones-ronda-caso/")
    suspend fun getAsignacionesRondaCaso(
        @Query("caso_inversion") caso: String,
        @Query("ronda") ronda: String,
        @Query("caso_inversion__emprendimiento") emprendimiento: String,
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<AsignacionRondaACasoDto>>

    @DELETE("inversiones/asignaciones-ronda-caso/{id}/")
    suspend fun deleteAsignacionRondaCaso(@Path("id") id: String): Response<Unit>

    /**
     * Creates a round. updateRonda patches it, and cerrarRonda and emitirAccionesPendientes act on
     * it, all by id.
     */
    @POST("inversiones/rondas/")
    suspend fun createRonda(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * createCompromisoGeneric further down posts to the same path with identical types.
     */
    @POST("inversiones/compromisos/")
    suspend fun createCompromiso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Sends no body, so the stored transaction record alone describes what is executed.
     */
    @POST("inversiones/transacciones-accion/{id}/ejecutar/")
    suspend fun ejecutarTransaccionAccion(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("inversiones/rondas/{id}/emitir-acciones-pendientes/")
    suspend fun emitirAccionesPendientes(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Bodiless action on one compromiso. pausarCompromiso and reactivarCompromiso act on the same
     * resource.
     */
    @POST("inversiones/compromisos/{id}/generar-cuota-ahora/")
    suspend fun generarCuotaCompromisoAhora(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Same path as distribuirEmision; this one posts no body, while distribuirEmision sends a map.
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
     * Removes one granular permission. createPermisoGranular adds permissions and
     * getPermisosGranulares lists them per gafete.
     */
    @DELETE("perms/permisos-granulares/{id}/")
    suspend fun deletePermisoGranular(@Path("id") id: String): Response<Unit>

    // ── Perfiles Usuario Artefa ─────────────────────────────────────────────

    @POST("diseno/perfiles-usuario-artefa/")
    suspend fun createPerfilUsuarioArtefa(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<PerfilUsuarioArtefaDto>

    // ── Compras ──────────────────────────────────────────────────────────────

    @GET("compras/ordenes/{id}/")
    suspend fun getOrdenDetail(@Path("id") id: String): Response<OrdenDto>

    /**
     * Decodes the new orden as OrdenDto. Lines are created separately through createOrdenLinea and
     * read through getOrdenLineas.
     */
    @POST("compras/ordenes/")
    suspend fun createOrden(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenDto>

    @POST("compras/orden-lineas/")
    suspend fun createOrdenLinea(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenLineaDto>

    @DELETE("compras/orden-lineas/{id}/")
    suspend fun deleteOrdenLinea(@Path("id") id: String): Response<Unit>

    /**
     * A one-argument or bare call resolves here. The three-filter overload further down has no
     * defaults and must be called with all three arguments.
     */
    @GET("compras/requisiciones/")
    suspend fun getRequisiciones(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null
    ): Response<PaginatedResponse<RequisicionDto>>

    @POST("compras/requisiciones/")
    suspend fun createRequisicion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RequisicionDto>

    /**
     * Requisition lines are separate records. getRequisicionLineas lists them by requisicion and
     * deleteRequisicionLinea removes one.
     */
    @POST("compras/requisicion-lineas/")
    suspend fun createRequisicionLinea(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RequisicionLineaDto>

    @DELETE("compras/requisicion-lineas/{id}/")
    suspend fun deleteRequisicionLinea(@Path("id") id: String): Response<Unit>

    @POST("compras/proveedores/")
    suspend fun createProveedor(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Filters purchasing articles by supplier. getArticulosCompra pages the same collection
     * without that filter.
     */
    @GET("compras/articulos/")
    suspend fun getArticulosByProveedor(
        @Query("proveedor") proveedorId: String
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("compras/articulos/")
    suspend fun getArticulosCompra(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Condicionantes ──────────────────────────────────────────────────────

    @GET("desar/condicionantes/")
    suspend fun getCondicionantes(): Response<PaginatedResponse<CondicionanteDto>>

    /**
     * Removes a condicionante by id. getCondicionantes(ctModel, objectId) is the lookup that finds
     * them per object.
     */
    @DELETE("desar/condicionantes/{id}/")
    suspend fun deleteCondicionante(@Path("id") id: String): Response<Unit>

    // ── Entis ────────────────────────────────────────────────────────────────

    @GET("entis/cedulas-fiscales/")
    suspend fun getCedulasFiscales(
        @Query("entidad") entidadId: String? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Removes one cedula fiscal by id. The map and typed getCedulasFiscales reads list the
     * collection by entidad.
     */
    @DELETE("entis/cedulas-fiscales/{id}/")
    suspend fun deleteCedulaFiscal(@Path("id") id: String): Response<Unit>

    // ── Factus ────────────────────────────────────────────────────────────────

    @GET("factus/factura-items/{id}/")
    suspend fun getFacturaItemDetail(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * The factura filter is sent on every call, and each entry of params is appended as an extra
     * query parameter. With the default empty map, only factura goes out. Values must be non-null,
     * which the map's String value type enforces.
     */
    @GET("factus/factura-items/")
    suspend fun getFacturaItemsByFactura(
        @Query("factura") facturaId: String,
        @retrofit2.http.QueryMap params: Map<String, String> = emptyMap()
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * The reply is a bare map, not a PaginatedResponse, so any pagination fields are read by key.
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
     * Sends a typed IoT command to one device. listLogComandosIoT reads the command log filtered
     * by device.
     */
    @POST("desar/dispositivos/{id}/comando/")
    suspend fun ejecutarComandoIoT(
        @Path("id") id: String,
        @Body body: IotComandoBody
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Deletes a device; only the status code comes back.
     */
    @DELETE("desar/dispositivos/{id}/")
    suspend fun deleteDispositivo(
        @Path("id") id: String
    ): Response<Unit>

    /**
     * Dispatches the IoT action of one procedure step with a typed body. updateProcedPasoIotFields
     * sets the step's IoT fields through the same procedpasos resource.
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
     * Typed create. updateRegla patches a rule with a free-form map, and probarRegla fires one on
     * demand.
     */
    @POST("desar/reglas/")
    suspend fun createRegla(@Body body: ReglaCreateBody): Response<ReglaDto>

    @DELETE("desar/reglas/{id}/")
    suspend fun deleteRegla(@Path("id") id: String): Response<Unit>

    // ── Otros ────────────────────────────────────────────────────────────────

    @GET("desar/criterios-aceptacion/")
    suspend fun getCriteriosAceptacion(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * cumplirCriterio and desmarcarCriterio are bodiless opposites on one criterion, and each
     * returns a map.
     */
    @POST("desar/criterios-aceptacion/{id}/cumplir/")
    suspend fun cumplirCriterio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("desar/criterios-aceptacion/{id}/desmarcar/")
    suspend fun desmarcarCriterio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("desar/detonantes/")
    suspend fun getDetonantes(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("desar/detonantes/{id}/")
    suspend fun deleteDetonante(@Path("id") id: String): Response<Unit>

    /**
     * Unfiltered list as maps. listConsumos pages the same collection with filters and decodes
     * ConsumoDto.
     */
    @GET("desar/consumos/")
    suspend fun getConsumos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @DELETE("desar/consumos/{id}/")
    suspend fun deleteConsumo(@Path("id") id: String): Response<Unit>

    @GET("logistica/salidas/")
    suspend fun getSalidasInventario(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("logistica/salidas/")
    suspend fun createSalidaInv(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Parameterless. The getSkus(page) overload further down sends a page number, and listSkus
     * decodes SkuDto with filters.
     */
    @GET("logistica/skus/")
    suspend fun getSkus(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("logistica/skus/")
    suspend fun createSku(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * descartado and disparado default to the string "false", so getRecordatorios() asks only for
     * reminders that are neither discarded nor fired. Passing null for either drops that filter,
     * and passing "true" sends that value instead.
     */
    @GET("utils/recordatorios/")
    suspend fun getRecordatorios(
        @Query("entidad") entidadId: String? = null,
        @Query(ApiConfig.PARAM_DESCARTADO) descartado: String? = "false",
        @Query(ApiConfig.PARAM_DISPARADO) disparado: String? = "false",
        @Header("Cache-Control") cacheControl: String = "no-cache, no-store"
    ): Response<PaginatedResponse<RecordatorioDto>>

    /**
     * Bodiless discard of one reminder. posponerRecordatorio on the same resource needs a map
     * body.
     */
    @POST("utils/recordatorios/{id}/descartar/")
    suspend fun descartarRecordatorio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("utils/recordatorios/")
    suspend fun createRecordatorio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @DELETE("utils/notificaciones/{id}/")
    suspend fun deleteNotificacion(@Path("id") id: String): Response<Unit>

    /**
     * Removes one recurrence. crearRecurrencia creates recurrences against another object.
     */
    @DELETE("utils/recurrencias/{id}/")
    suspend fun deleteRecurrencia(@Path("id") id: String): Response<Unit>

    /**
     * Creates a procedure step from a map. updateProcedPaso and publicarProcedPaso act on it by
     * id.
     */
    @POST("desar/procedpasos/")
    suspend fun createProcedPaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @POST("organizacion/oficios/")
    suspend fun createOficio(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Same path and types as createCompromiso, so either name sends an identical request.
     */
    @POST("inversiones/compromisos/")
    suspend fun createCompromisoGeneric(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Reads entis/entidades, not the root entidades/ path that the other entidad calls use, and
     * filters by the plural oficios key.
     */
    @GET("entis/entidades/")
    suspend fun getEntidadesPorOficio(@Query("oficios") oficioId: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * A bare call lands here. The page/search overload further down has no defaults for those two
     * parameters.
     */
    @GET("desar/planes/")
    suspend fun getPlanes(): Response<PaginatedResponse<PlanDto>>

    /**
     * Unpaged read; getPrestamosRec(page) reads the same collection one page at a time.
     */
    @GET("finanzas/prestamos-recibidos/")
    suspend fun getPrestamosRecibidos(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @POST("finanzas/prestamos-recibidos/")
    suspend fun createPrestamoRec(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Unpaged read; getPrestamosExp(page) pages the same collection.
     */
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

    // ── Juridico ─────────────────────────────────────────────────────────────

    @GET("juridico/textos-legales/")
    suspend fun getTextosLegales(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Records an acceptance under mis-aceptaciones from a map body. The texts themselves are
     * listed by getTextosLegales.
     */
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

    /**
     * Map-based create on the same collection that crearOferta posts to with a CrearOfertaRequest.
     */
    @POST("inversiones/ofertas-venta-accion/")
    suspend fun createOfertaVentaAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("inversiones/prest_notas_p/")
    suspend fun getPrestNotasP(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ── Utils ────────────────────────────────────────────────────────────────

    @GET("utils/recurrencias/")
    suspend fun getRecurrencias(
        @Query(ApiConfig.PARAM_EMPRENDIMIENTO) emprendimientoId: String? = null,
        @Query("page") page: Int? = null
    ): Response<PaginatedResponse<RecurrenciaDto>>

    /**
     * A bare getNotificaciones() call resolves to the parameterless overload further down, which
     * sends neither lido nor page, because that candidate leaves nothing to defaults. This one
     * runs only when at least one argument is given, and then page defaults to 1.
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

    @GET("doc_semantico/mis-orgs/")
    suspend fun getDocSemanticoMisOrgs(): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * objeto and page are both optional. With both null, the list is unfiltered and the server
     * picks the page.
     */
    @GET("doc_semantico/clasificaciones/")
    suspend fun getClasificacionesList(
        @Query(ApiConfig.PARAM_OBJETO) objetoId: String? = null,
        @Query("page") page: Int? = null
    ): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    // ─── Entidades ─────────────────────────────────────────────────────────

    @GET("utils/iups/followed-users/")
    suspend fun getFollowedUsers(): Response<List<FollowedUserDto>>

    /**
     * The reply is a bare List, not a PaginatedResponse. getEntidadesRaw reads the same path with
     * the same type.
     */
    @GET("entidades/")
    suspend fun getEntidades(): Response<List<Map<String, Any>>>

    @GET("entidades/{id}/")
    suspend fun getEntidad(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Overloads the earlier getCedulasFiscales(entidadId: String? = null), which returns maps. A
     * non-null String argument makes this typed version the more specific match. A String?
     * argument, or no argument at all, goes to the map version.
     */
    @GET("entis/cedulas-fiscales/")
    suspend fun getCedulasFiscales(
        @Query("entidad") entidadId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<CedulaFiscalDto>>

    /**
     * A null cacheControl omits the header entirely.
     */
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

    /**
     * Uses the singular emprendimiento/ prefix, as updateDocumentosConstitutivos does, while other
     * emprendimiento calls use emprendimientos/. The path id picks the emprendimiento and the map
     * describes the fase.
     */
    @POST("emprendimiento/{id}/fases/")
    suspend fun createFaseByEmp(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any>>

    /**
     * Sends the documents as a converter-serialized map through POST, not as multipart parts, so
     * any file content must already be encoded into the map's values.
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

    /**
     * The reply is a bare List; entidad = null omits the filter.
     */
    @GET("emprendimientos/")
    suspend fun getEmprendimientos(@Query("entidad") entidad: String? = null): Response<List<EmprendimientoDto>>

    /**
     * q is required and sent as typed. entidad and emprendimiento narrow the search only when
     * non-null. The reply is a bare list of maps.
     */
    @GET("utils/iups/search_users/")
    suspend fun buscarUsuarios(
        @Query("q")            q:            String,
        @Query("entidad")      entidad:      String? = null,
        @Query("emprendimiento") empId:      String? = null,
    ): Response<List<Map<String, Any>>>

    /**
     * The arver argument is nullable with no default, so callers must pass it. Passing null omits
     * the filter and lists fallas with no arver restriction. getDiagnosticosByArver and
     * getDirectricesByArver follow the same rule.
     */
    @GET("desar/fallas/")
    suspend fun getFallasByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<FallaDto>>

    @GET("desar/diagnosticos/")
    suspend fun getDiagnosticosByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<DiagnosticoDto>>

    @GET("artefa/directrices/")
    suspend fun getDirectricesByArver(@Query("arver") arverId: String?): Response<PaginatedResponse<DirectrizDto>>

    /**
     * Manual, chapter and sheet form a chain: getCapitulosByManual, getHojasByCapitulo and
     * getHojaArtefa step down by id.
     */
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
     * Ten optional filters, each left out when null, plus a required page_size; search carries
     * free text. A call with a single String argument cannot match here, so it goes to the
     * getHistoriasUsuario(artefactoId) overload above, which returns maps.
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

    /**
     * Both arguments are required. content_type_model names the owning model and object_id its id,
     * so the list is limited to one object. getDetonantes sends the same pair.
     */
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

    /**
     * The key is spelled content_type__model, with two underscores, unlike the single-underscore
     * key in getCondicionantes and getDetonantes. Each call sends exactly its own spelling.
     */
    @GET("desar/criterios-aceptacion/")
    suspend fun getCriteriosAceptacion(
        @Query("content_type__model") contentTypeModel: String,
        @Query("object_id")           objectId:         String,
    ): Response<PaginatedResponse<CriterioAceptacionDto>>

    /**
     * Filters impedimentos through their quehacer's plan (quehacer__plan). page_size has no
     * default, so callers must choose it.
     */
    @GET("desar/impedimentos/")
    suspend fun getImpedimentosByPlan(
        @Query("quehacer__plan")  planId:       String,
        @Query("page_size")       pageSize:     Int,
        @Header("Cache-Control")  cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Both filters are nullable, so getCapacidadesGafete() with no arguments sends no filter and
     * no header.
     */
    @GET("desar/capacidades-gafete/")
    suspend fun getCapacidadesGafete(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("gafete")         gafete:         String? = null,
        @Header("Cache-Control") cacheControl:   String? = null,
    ): Response<PaginatedResponse<CapacidadGafeteDto>>

    /**
     * Filters by content_type id rather than model name, plus object_id. The rows come back as
     * maps.
     */
    @GET("perms/configuracion-tabs/")
    suspend fun getConfiguracionTabs(
        @Query("content_type") ctId:     String,
        @Query("object_id")    objectId: String,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * getMisFavoritos further down reads the same path with the same type.
     */
    @GET("perms/favoritos/")
    suspend fun getFavoritos(): Response<PaginatedResponse<FavoritoDto>>

    // ─── Cursos ───────────────────────────────────────────────────────────

    @GET("cursos/cursos/")
    suspend fun getCursosByContext(
        @Query("content_type_model") contentTypeModel: String,
        @Query("object_id")          objectId:         String,
    ): Response<PaginatedResponse<CursoDto>>

    /**
     * Filters courses by emprendimiento, unlike getCursosByContext, which filters by content type
     * and object.
     */
    @GET("cursos/cursos/")
    suspend fun getCursosByEmprendimiento(@Query("emprendimiento") emprendimientoId: String): Response<PaginatedResponse<CursoDto>>

    // ─── Gafetes ──────────────────────────────────────────────────────────

    @GET("perms/gafetes/")
    suspend fun getGafetes(@Query("emprendimiento") empId: String): Response<PaginatedResponse<GafeteDto>>

    /**
     * getGafetes, getGafetesByAgente, getGafetesByEntidad and getGafetesByEmprendimiento each send
     * one filter to perms/gafetes/. getGafetes and getGafetesByEmprendimiento send the same key.
     */
    @GET("perms/gafetes/")
    suspend fun getGafetesByAgente(@Query("agente") agenteId: String): Response<PaginatedResponse<GafeteDto>>

    @GET("perms/gafetes/")
    suspend fun getGafetesByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<GafeteDto>>

    /**
     * The reply is a map, not a list, so the delegable gafetes are read from whichever key holds
     * them.
     */
    @GET("perms/gafetes/delegables-a-agente/")
    suspend fun getGafetesDelegablesAAgente(@Query("agente") agenteId: String): Response<Map<String, Any>>

    /**
     * Reads the public key of one gafete, addressed by gafete id under the userkeypair path.
     */
    @GET("desar/userkeypair/gafete/{gafeteId}/pubkey/")
    suspend fun getGafetePubkey(@Path("gafeteId") gafeteId: String): Response<GafetePubkeyDto>

    // ─── Credacs ──────────────────────────────────────────────────────────

    @GET("desar/credacs/")
    suspend fun getCredacsByArtefacto(@Query("artefacto") artId: String): Response<PaginatedResponse<CredacDto>>

    /**
     * The getCredacsBy* reads each send one filter key to desar/credacs/; only the key changes
     * between them.
     */
    @GET("desar/credacs/")
    suspend fun getCredacsByArver(@Query("arver") arverId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEntidad(@Query("entidad") entId: String): Response<PaginatedResponse<CredacDto>>

    @GET("desar/credacs/")
    suspend fun getCredacsByEstacion(@Query("estacion") estId: String): Response<PaginatedResponse<CredacDto>>

    /**
     * Fetches the cipher payload of one credac. The interface itself performs no decryption.
     */
    @GET("desar/credacs/{id}/cipher/")
    suspend fun getCredacCipher(@Path("id") id: String): Response<CredacCipherDto>

    /**
     * The reply is a bare list of grant entries. grantCredac and grantCredacWithTTL add grants,
     * and revokeCredac removes one per gafete.
     */
    @GET("desar/credacs/{id}/grants/")
    suspend fun getCredacGrants(@Path("id") id: String): Response<List<CredacGrantEntryDto>>

    @GET("desar/credac-access-requests/{id}/")
    suspend fun getCredacAccessRequest(@Path("id") id: String): Response<CredacAccessRequestDto>

    /**
     * Looks up the escrow agent by emprendimiento id in the path, not by agent id.
     */
    @GET("desar/credac-escrow-agent/for-emprendimiento/{empId}/")
    suspend fun getEscrowAgentForEmprendimiento(@Path("empId") empId: String): Response<CredacEscrowAgentDto>

    // ─── Marketing ────────────────────────────────────────────────────────

    @GET("marketing/campanas/")
    suspend fun getCampanas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * emprendimiento is required for the marketing contenido, camino and camino-etapa reads, and
     * all three return map rows.
     */
    @GET("marketing/contenidos/")
    suspend fun getContenidosMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("marketing/caminos/")
    suspend fun getCaminosMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("marketing/camino-etapas/")
    suspend fun getCaminoetapasMkt(@Query("emprendimiento") empId: String): Response<PaginatedResponse<Map<String, Any>>>

    @GET("finanzas/cuentas/")
    suspend fun getCuentas(@Query("page") page: Int = 1): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * monedero is required. getCobroPagoCalendario and getForecast read the same cobros-pagos
     * family by month or up to a date.
     */
    @GET("finanzas/cobros-pagos/")
    suspend fun getCobrosPagosByMonedero(
        @Query("monedero") monedero: String,
    ): Response<PaginatedResponse<CobroPagoDto>>

    /**
     * Filters accounts through their catalog's emprendimiento (catalogo__emprendimiento). The
     * boolean filters and page_size are omitted when null.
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
     * fecha = null omits the parameter; the balance comes back as one map.
     */
    @GET("contabilidad/balance-general/")
    suspend fun getBalanceGeneral(
        @Query("emprendimiento") emprendimiento: String,
        @Query("fecha")          fecha:          String? = null,
    ): Response<Map<String, Any>>

    /**
     * desde and hasta are optional strings sent exactly as given. Leave either null to keep that
     * bound out of the query.
     */
    @GET("contabilidad/estado-resultados/")
    suspend fun getEstadoResultados(
        @Query("emprendimiento") emprendimiento: String,
        @Query("desde")          desde:          String? = null,
        @Query("hasta")          hasta:          String? = null,
    ): Response<Map<String, Any>>

    /**
     * facexp and facrec each have one read by emprendimiento and one by entidad; only the filter
     * key differs.
     */
    @GET("contabilidad/facexp/")
    suspend fun getFacexpByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<FacexpDto>>

    @GET("contabilidad/facexp/")
    suspend fun getFacexpByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<FacexpDto>>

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
     * Same annotations and types as getByUrl. An absolute URL replaces the base URL, and a
     * relative one resolves against it.
     */
    @GET
    suspend fun getGenericList(@Url url: String): Response<Map<String, Any>>

    // Path relative to the base URL; kept unencoded so it may contain slashes.
    @GET("{path}")
    suspend fun getGenericObject(@Path(value = "path", encoded = true) url: String): Response<Map<String, Any>>

    @POST("{path}")
    suspend fun postByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * PUT counterpart of postByPath, with the same encoded path and non-null body requirement.
     */
    @PUT("{path}")
    suspend fun putByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * PATCH counterpart of postByPath, with the same encoded path and non-null body requirement.
     */
    @PATCH("{path}")
    suspend fun patchByPath(@Path(value = "path", encoded = true) path: String, @retrofit2.http.Body body: Any?): Response<Any>

    /**
     * For a 204 or 205 reply, Retrofit skips the converter and body() is null, so callers test the
     * status rather than the body.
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
     * With the default max-age=60, a cache that honours request directives may answer with a
     * stored reply up to 60 seconds old.
     */
    @GET("blog/blogs/{id}/analiticas/")
    suspend fun getBlogAnaliticas(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<BlogAnaliticasDto>

    /**
     * page_size defaults to 100, so a blog with 150 categories needs a second page to see the last
     * 50.
     */
    @GET("blog/categorias/")
    suspend fun getCategoriasBlog(
        @Query("blog")      blog: String,
        @Query("page_size") pageSize: Int = 100,
    ): Response<PaginatedResponse<CategoriaBlogDto>>

    /**
     * estado = null drops the moderation filter. page_size defaults to 100, and the default
     * max-age=30 accepts a cached reply up to 30 seconds old.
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

    /**
     * emprendimiento is required, and the reply is a bare list of maps.
     */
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
     * monedero and fecha_hasta are both required. fecha_hasta is a string sent as given, so its
     * format is the caller's concern.
     */
    @GET("finanzas/cobros-pagos/forecast/")
    suspend fun getForecast(
        @Query("monedero")    monedero: String,
        @Query("fecha_hasta") fechaHasta: String,
    ): Response<ForecastResponseDto>

    // ─── Eventos del calendario ───────────────────────────────────────────

    @GET("desar/eventos/{id}/")
    suspend fun getEvento(@Path("id") id: String): Response<EventoDto>

    /** Same as getEvento; a non-null Cache-Control ("no-cache") asks the backend to skip its cache. */
    @GET("desar/eventos/{id}/")
    suspend fun getEvento(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String?,
    ): Response<EventoDto>

    /**
     * listRecordatoriosByEvento reads the same path but returns the list unwrapped; this variant
     * keeps the Response wrapper.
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

    /**
     * Reads the device's configuration, separate from the state snapshot that getEstadoDispositivo
     * returns.
     */
    @GET("desar/dispositivos/{id}/config/")
    suspend fun getConfigDispositivo(@Path("id") id: String): Response<IotConfigDto>

    // Snapshot of the device's current state.
    @GET("desar/dispositivos/{id}/estado/")
    suspend fun getEstadoDispositivo(@Path("id") id: String): Response<IotEstadoDto>

    @GET("videos/video/{id}/")
    suspend fun getVideo(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Both filters are optional; the rows come back as maps.
     */
    @GET("documentos/plantillas/")
    suspend fun getPlantillasDocumentos(
        @Query("tipo_documento") tipo: String? = null,
        @Query("emprendimiento") empId: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>


    @GET("inversiones/rondas/{id}/")
    suspend fun getRonda(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Filters the cascade by ronda id; the rows are maps.
     */
    @GET("inversiones/rondas-cascada/")
    suspend fun getRondasCascada(@Query("ronda") rondaId: String): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Returns the cap table of one entidad as a single map, not a page.
     */
    @GET("inversiones/cap-table/")
    suspend fun getCapTable(@Query("entidad") entidad: String): Response<Map<String, Any>>

    // ─── Inversiones Cobros ───────────────────────────────────────────────
    @GET("inversiones/casos/")
    suspend fun getCasosInversion(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("entidad")        entidad: String? = null,
        @Query("status")         status:  String? = null,
        @Header("Cache-Control") cacheControl: String? = "max-age=120",
    ): Response<PaginatedResponse<CasoInversionDto>>

    /**
     * Detail as a map, while getCasosInversion decodes list rows as CasoInversionDto.
     * getCasoInversionResumen is the separate summary path.
     */
    @GET("inversiones/casos/{id}/")
    suspend fun getCasoInversion(@Path("id") id: String): Response<Map<String, Any>>

    @GET("inversiones/casos/{id}/resumen/")
    suspend fun getCasoInversionResumen(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * The default max-age=60 accepts cached compromisos up to a minute old. A list read right
     * after createCompromiso may not show the new one unless another header is passed.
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

    /**
     * detalleEmisionDividendo reads the same path, declaring nullable map values.
     */
    @GET("inversiones/dividendos-emision/{id}/")
    suspend fun getDividendoEmision(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * listarCobrosDividendo reads the same collection by emision without a header; this one
     * defaults to max-age=60.
     */
    @GET("inversiones/dividendos-cobro/")
    suspend fun getDividendosCobroByEmision(
        @Query("emision") emisionId: String,
        @Header("Cache-Control") cacheControl: String = "max-age=60",
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * page has no default here, so every call names a page.
     */
    @GET("finanzas/ingresos/")
    suspend fun getIngresos(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * getAceptacion further down sends the same oferta filter and decodes the same type.
     */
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

    /**
     * estado = null lists the emprendimiento's invitations in every state.
     */
    @GET("perms/invitaciones/")
    suspend fun getInvitacionesByEmprendimiento(
        @Query("emprendimiento") empId: String,
        @Query("estado") estado: String? = null,
    ): Response<PaginatedResponse<InvitacionDto>>

    @GET("perms/invitaciones/pendientes/")
    suspend fun getInvitacionesPendientes(): Response<PaginatedResponse<InvitacionDto>>

    /**
     * follow has no default, so callers pass true, false or null; null omits it.
     * getMisIupsSeguidos writes follow=true into its path instead.
     */
    @GET("utils/iups/")
    suspend fun getIups(@Query("follow") follow: Boolean?): Response<PaginatedResponse<IupDto>>

    /**
     * The body type is the nullable AppReleaseDto?, so callers handle a null body, which Retrofit
     * also yields for a 204 or 205 reply.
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
     * cuenta, desde and hasta are all required strings, and the ledger comes back as one map.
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

    /**
     * page has no default; each page of marcas comes back as maps.
     */
    @GET("marketing/marcas/")
    suspend fun getMarcas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Mensajes de una conversación */
    @GET("chat/rooms/{id}/messages/")
    suspend fun getMessages(@Path("id") roomId: String): Response<List<MessageDto>>

    /**
     * Lists the members of one grupo. The default no-cache header makes a cache revalidate before
     * reusing a stored list.
     */
    @GET("grupos/{id}/miembros/")
    suspend fun getMiembrosGrupo(
        @Path("id") id: String,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<MiembroGrupoDto>>

    @GET("blog/blogs/mis-blogs/")
    suspend fun getMisBlogs(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<PaginatedResponse<BlogDto>>

    /**
     * limit is required; the reply is a bare list, not a page.
     */
    @GET("desar/eventos/mis-pasados/")
    suspend fun getMisEventosPasados(@Query("limit") limit: Int, @Header("Cache-Control") cacheControl: String = "no-cache"): Response<List<EventoDto>>

    @GET("desar/eventos/mis-proximos/")
    suspend fun getMisEventosProximos(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<List<EventoDto>>

    /**
     * The reply uses ChoicesResponse rather than PaginatedResponse, as getTipoEntidadChoices does.
     */
    @GET("perms/gafetes/mis-humanos/")
    suspend fun getMisGafetesHumanos(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<ChoicesResponse<GafeteDto>>

    /**
     * incluirPasadas has no default; null omits it.
     */
    @GET("utils/recordatorios/mis-proximos/")
    suspend fun getMisRecordatoriosProximos(
        @Query("incluir_pasadas") incluirPasadas: Boolean?,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<List<RecordatorioDto>>

    @GET("blog/suscripciones/mis-suscripciones/")
    suspend fun getMisSuscripcionesBlog(@Header("Cache-Control") cacheControl: String = "no-cache"): Response<PaginatedResponse<SuscripcionBlogDto>>

    /**
     * Reads mis-tabs for one emprendimiento as a single map.
     */
    @GET("perms/permisos-seccion/mis-tabs/")
    suspend fun getMisTabs(@Query("emprendimiento") empId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * All three filters are nullable with no defaults, so callers pass each one explicitly; null
     * drops it.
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

    /**
     * Same path as getOrdenDetail; this one keeps the reply as a map instead of OrdenDto.
     */
    @GET("compras/ordenes/{id}/")
    suspend fun getOrden(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("compras/orden-lineas/")
    suspend fun getOrdenLineas(@Query("orden") ordenId: String): Response<PaginatedResponse<OrdenLineaDto>>

    /**
     * es_plantilla is a required Boolean, so each call asks for either template or non-template
     * ordenes of the supplier. This signature cannot request both kinds at once.
     */
    @GET("compras/ordenes/")
    suspend fun getOrdenesByProveedor(
        @Query("proveedor") proveedorId: String,
        @Query("es_plantilla") esPlantilla: Boolean,
    ): Response<PaginatedResponse<OrdenDto>>

    /**
     * Lists ordenes filtered by orden_origen, the id of the orden they point back to.
     */
    @GET("compras/ordenes/")
    suspend fun getOrdenesGeneradas(@Query("orden_origen") ordenOrigenId: String): Response<PaginatedResponse<OrdenDto>>

    @GET("diseno/perfiles-usuario-artefa/{id}/")
    suspend fun getPerfilUsuarioArtefa(@Path("id") id: String): Response<PerfilUsuarioArtefaDto>

    @GET("marketing/perfiles/")
    suspend fun getPerfilesMkt(@Query("emprendimiento") emp: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * page_size defaults to 500, so one call requests up to 500 profiles. Every other filter is
     * dropped when null.
     */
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
     * page is required, and search is nullable with no default, so calls pass both; search = null
     * omits it. A bare getPlanes() goes to the parameterless overload instead.
     */
    @GET("desar/planes/")
    suspend fun getPlanes(
        @Query("page") page: Int,
        @Query("search") search: String?,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<PaginatedResponse<PlanDto>>

    /**
     * status, ordering and page_size are all required. getQuehaceresArchivados takes the same trio
     * for its own collection.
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

    /**
     * dias is required and emprendimiento optional; the reply is typed as PreparacionDashboardDto.
     */
    @GET("desar/preparacion/dashboard/")
    suspend fun getPreparacionDashboard(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("dias") dias: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PreparacionDashboardDto>

    @GET("finanzas/prestamos-expedidos/")
    suspend fun getPrestamosExp(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("finanzas/prestamos-recibidos/")
    suspend fun getPrestamosRec(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("desar/procedpasos/{id}/")
    suspend fun getProcedPaso(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * Versions of one step as a page of maps. getProcedimientoVersiones and getProcesoVersiones do
     * the same for procedimientos and procesos.
     */
    @GET("desar/procedpasos/{id}/versiones/")
    suspend fun getProcedPasoVersiones(@Path("id") id: String): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /** Pasos de procedimiento de un emprendimiento */
    @GET("desar/procedpasos/")
    suspend fun getProcedPasosByEmprendimiento(
        @Query("emprendimiento") empId: String
    ): Response<PaginatedResponse<ProcedPasoDto>>

    /**
     * The filter is object_id plus content_type__model rather than a procedimiento key, so the
     * caller names the owning model as well as its id.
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

    /**
     * page is required. A String argument or a bare call goes to the getPropuestas(entidadId)
     * overload above.
     */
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

    /**
     * Quehacer detail as a map, while the list reads decode QuehacerDto.
     */
    @GET("desar/quehaceres/{id}/")
    suspend fun getQuehacerDetail(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * page is required, and search is nullable without a default. A bare getQuehaceres() resolves
     * to the filter overload above, not this one.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceres(
        @Query("page") page: Int,
        @Query("search") search: String?,
        @Header("Cache-Control") cacheControl: String = "no-cache"
    ): Response<PaginatedResponse<QuehacerDto>>

    /**
     * status, ordering and page_size are required. The default no-cache header makes a cache
     * revalidate first.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceresArchivados(
        @Query("status") status: String,
        @Query("ordering") ordering: String,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String = "no-cache",
    ): Response<PaginatedResponse<QuehacerDto>>

    /**
     * plan is required. ordering and page_size are dropped when null, leaving both to the server.
     */
    @GET("desar/quehaceres/")
    suspend fun getQuehaceresByPlan(
        @Query("plan") planId: String,
        @Query("ordering") ordering: String? = null,
        @Query("page_size") pageSize: Int? = null,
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
     * Three nullable filters with no defaults, so callers must pass all three, and each null is
     * omitted. Calls with one argument or none resolve to the getRequisiciones overload above.
     */
    @GET("compras/requisiciones/")
    suspend fun getRequisiciones(
        @Query("emprendimiento") emprendimiento: String?,
        @Query("status") status: String?,
        @Query("caso_inversion") casoInversion: String?,
    ): Response<PaginatedResponse<RequisicionDto>>

    @GET("inversiones/rondas/")
    suspend fun getRondasByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<RondaDto>>

    /**
     * Returns the participant keys of one room as a map. enableRoomE2EE and getMyChatKey are the
     * other room and user key calls.
     */
    @GET("chat/e2ee/rooms/{room_id}/keys/")
    suspend fun getRoomParticipantKeys(@Path("room_id") roomId: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    /** Salas de chat */
    @GET("chat/rooms/")
    suspend fun getRooms(): Response<List<Room>>

    @GET("logistica/salidas/")
    suspend fun getSalidas(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    /**
     * Overload of the parameterless getSistemas that requires an emprendimiento filter.
     */
    @GET("desar/sistemas/")
    suspend fun getSistemas(@Query("emprendimiento") empId: String): Response<PaginatedResponse<SistemaDto>>

    /**
     * page is required; the parameterless getSkus above sends none.
     */
    @GET("logistica/skus/")
    suspend fun getSkus(@Query("page") page: Int): Response<PaginatedResponse<Map<String, @JvmSuppressWildcards Any?>>>

    @GET("inversiones/socios/{id}/")
    suspend fun getSocio(@Path("id") id: String): Response<Map<String, @JvmSuppressWildcards Any?>>

    @GET("inversiones/socios/")
    suspend fun getSociosByEntidad(@Query("entidad") entidadId: String): Response<PaginatedResponse<SocioDto>>

    @GET("desar/solicitudes-desar/{id}/")
    suspend fun getSolicitudDesar(@Path("id") id: String): Response<SolicitudDesarDto>

    // ── Auth ──
    @POST("auth/jwt/")
    suspend fun login(@Body request: LoginRequest): Response<AuthTokens>

    
    /**
     * Same path and LoginRequest as login, but decodes the reply as TwoFactorChallengeResponse. A
     * reply is decoded once, into the type the called method declares, so the caller picks the
     * expected shape by picking the method. verify2faLogin then returns AuthTokens.
     */
    @POST("auth/jwt/")
    suspend fun login2faAware(@Body request: LoginRequest): Response<TwoFactorChallengeResponse>

    /**
     * Suspending refresh. refreshTokenSync posts the same request but returns a Call, which code
     * outside a coroutine can run with execute().
     */
    @POST("auth/jwt/refresh/")
    suspend fun refreshToken(@Body request: RefreshRequest): Response<RefreshResponse>

    // Variante síncrona de [refreshToken].
    @POST("auth/jwt/refresh/")
    fun refreshTokenSync(@Body request: RefreshRequest): Call<RefreshResponse>

    @POST("auth/2fa/resend/")
    suspend fun resend2faCode(@Body request: TwoFactorResendRequest): Response<TwoFactorResendResponse>

    /**
     * Bodiless. revokeTrustedDevice removes a single device by id instead.
     */
    @POST("auth/2fa/trusted-devices/revoke-all/")
    suspend fun revokeAllTrustedDevices(): Response<Map<String, Any>>

    /**
     * cacheControl defaults to null, which omits the header entirely.
     */
    @GET("user/context/")
    suspend fun getUserContext(
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<UserContextResponse>

    /**
     * setupUserKeypair creates this key pair and rotateUserKeypairMaster patches it; both reply
     * with the same UserKeypairDto.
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
     * Body values are non-null Any, so a null field cannot be put into the registration map. The
     * reply stays a map.
     */
    @POST("auth/register/")
    suspend fun register(@Body body: Map<String, Any>): Response<Map<String, Any>>

    // ── Entidades ──
    @GET("entidades/choices-tipo/")
    suspend fun getTipoEntidadChoices(): Response<ChoicesResponse<TipoEntidadChoiceDto>>

    // ── Artefactos ──
    @GET("artefa/test-artefas/{id}/")
    suspend fun getTestArtefa(@Path("id") id: String): Response<TestArtefaDto>

    @GET("artefa/test-artefas/")
    suspend fun getTestArtefasByArtefacto(
        @Query("artefacto") artefactoId: String,
    ): Response<PaginatedResponse<TestArtefaDto>>

    @GET("artefa/test-versions/{id}/")
    suspend fun getTestVersion(@Path("id") id: String): Response<TestVersionDto>

    /**
     * All three arguments are required. funcional sends true or false explicitly, so this call
     * cannot leave that filter unset.
     */
    @GET("artefa/test-versions/")
    suspend fun getTestVersionFuncional(
        @Query("test_artefa") testArtefaId: String,
        @Query("funcional") funcional: Boolean,
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<TestVersionDto>>

    @GET("artefa/test-versions/")
    suspend fun getTestVersionsByArver(
        @Query("arver") arverId: String,
    ): Response<PaginatedResponse<TestVersionDto>>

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
        @Query("estacion") estacion: String? = null,
        @Query("search") search: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<SolicitudDesarDto>>

    /**
     * Single tarea as a map. updateTarea and updateTareaStatus patch the same path.
     */
    @GET("desar/tareas/{id}/")
    suspend fun getTarea(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Kotlin resolves getTareas(page = 2) to this overload rather than the ApiConfig one, which
     * also has a page parameter, because Int is a more specific match than Int?. search, pageSize
     * and cacheControl are omitted when left null.
     */
    @GET("desar/tareas/")
    suspend fun getTareas(
        @Query("page") page: Int,
        @Query("search") search: String? = null,
        @Query("page_size") pageSize: Int? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * status and ordering default to null and are then omitted; page_size is required.
     */
    @GET("desar/tareas/")
    suspend fun getTareasArchivados(
        @Query("status") status: String? = null,
        @Query("ordering") ordering: String? = null,
        @Query("page_size") pageSize: Int,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<TareaDto>>

    /**
     * page_size defaults to 50, so a quehacer with 80 tareas returns 50 on the first page and the
     * rest on the next.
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
     * Five nullable filters, omitted when null, and a required page_size. The rows decode as
     * ConsumoDto, unlike the maps from getConsumos.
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
     * Publishes one procedure step with a map body. publicarProcedimiento and publicarProceso do
     * the same for the levels above.
     */
    @POST("desar/procedpasos/{id}/publicar/")
    suspend fun publicarProcedPaso(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    // ── Notificaciones ──
    @GET("utils/notificaciones/no-leidas-count/")
    suspend fun getUnreadNotificationsCount(): Response<Map<String, Any>>

    /**
     * Marks one notification read. markAllNotificacionesLeidas marks them all at once, and
     * getUnreadNotificationsCount reads the remaining count.
     */
    @POST("utils/notificaciones/{id}/marcar-leida/")
    suspend fun markNotificacionLeida(@Path("id") id: String): Response<Map<String, Any>>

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
     * The reply is a bare list of maps listing the agents authorized through
     * autorizarAgenteDispositivo.
     */
    @GET("desar/dispositivos/{id}/agentes-autorizados/")
    suspend fun listarAgentesAutorizadosDispositivo(
        @Path("id") id: String,
    ): Response<List<Map<String, Any>>>

    /**
     * Saves a device as a model and returns a DispModeloDto. instanciarDispModelo turns such a
     * model into a device.
     */
    @POST("desar/dispositivos/{id}/guardar-como-modelo/")
    suspend fun guardarDispositivoComoModelo(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<DispModeloDto>

    /**
     * page_size is required; emprendimiento = null omits the filter.
     */
    @GET("desar/disp-modelos/")
    suspend fun listDispModelos(
        @Query("emprendimiento") emprendimiento: String? = null,
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<DispModeloDto>>

    @GET("desar/disp-modelos/publicos/")
    suspend fun listDispModelosPublicos(
        @Query("page_size") pageSize: Int,
    ): Response<PaginatedResponse<DispModeloDto>>

    /**
     * The reply is the created DispositivoDto, not the model the path id names.
     */
    @POST("desar/disp-modelos/{id}/instanciar/")
    suspend fun instanciarDispModelo(
        @Path("id") id: String,
        @Body body: InstanciarModeloBody,
    ): Response<DispositivoDto>

    /**
     * Bodiless token regeneration for a device; regenerateAgenteToken does the same for an agente.
     */
    @POST("desar/dispositivos/{id}/regenerate-token/")
    suspend fun regenerarTokenDispositivo(@Path("id") id: String): Response<Map<String, Any>>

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
     * Same grant path as grantCredac. Kotlin cannot overload on body type under different names,
     * so the caller picks this method explicitly, and the CredacGrantRequestWithTTL shape decides
     * what is sent.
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
     * PATCH to an absolute or relative URL. Map values may be null here, unlike
     * patchGenericObject, whose map is Map<String, Any>.
     */
    @PATCH
    suspend fun patchByUrl(
        @Url url: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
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
     * POST to a full URL. Its nullable-valued map sets it apart from postGenericObject's
     * Map<String, Any>.
     */
    @POST
    suspend fun postByUrl(
        @Url url: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any>>

    /**
     * Uses the same encoded {path} template as createGenericObject and postByPath; the three
     * differ only in body and reply typing.
     */
    @POST("{path}")
    suspend fun postGenericObject(
        @Path("path", encoded = true) path: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    /**
     * Each fields entry becomes a form part named by its key, and each files entry carries its own
     * name and filename. OkHttp refuses to build a multipart body with no parts, so a call with an
     * empty map and an empty list fails before anything is sent.
     */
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

    @POST("perms/invitaciones/{id}/rechazar/")
    suspend fun rechazarInvitacion(@Path("id") id: String): Response<Map<String, Any>>

    // ── Staff ──
    @GET("accounts/staff-users/")
    suspend fun getStaffUsers(
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<StaffUserDto>>

    /**
     * Overloaded by promoteStaff(StaffPromoteRequest) further down. A Map argument selects this
     * one, and both post to the same path.
     */
    @POST("accounts/staff-users/promover/")
    suspend fun promoteStaff(@Body body: Map<String, String>): Response<StaffUserDto>

    @POST("accounts/staff-users/{id}/quitar/")
    suspend fun removeStaff(@Path("id") id: String): Response<StaffUserDto>

    // ── Blog ──
    @POST("blog/articulos/{id}/publicar/")
    suspend fun publicarArticulo(@Path("id") id: String): Response<ArticuloDto>

    @POST("blog/comentarios/{id}/rechazar/")
    suspend fun rechazarComentarioBlog(@Path("id") id: String): Response<ComentarioBlogDto>

    // ── Organización ──
    @POST("organizacion/procedimientos/{id}/publicar/")
    suspend fun publicarProcedimiento(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    @POST("organizacion/procesos/{id}/publicar/")
    suspend fun publicarProceso(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    // ── Diseño ──
    @POST("diseno/componentes/{id}/hacer-obsoleto/")
    suspend fun hacerComponenteObsoleto(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Bodiless; hacerComponenteObsoleto performs the same action on components.
     */
    @POST("diseno/modulos/{id}/hacer-obsoleto/")
    suspend fun hacerModuloObsoleto(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * page is required. A bare call or a String argument goes to the getVotaciones(propuestaId)
     * overload above.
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
     * Both filters default to null and are then omitted, so a bare call lists transactions with no
     * entidad or ronda restriction.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccion(
        @Query("entidad") entidadId: String? = null,
        @Query("ronda") rondaId: String? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Passing both ids sends both keys together. getTransaccionesVendidas and
     * getTransaccionesCompradas each send only one of them.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesAccionBySocio(
        @Query("socio_vendedor") socioVendedor: String? = null,
        @Query("socio_comprador") socioComprador: String? = null,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Same path as marcarPagadoCobroDividendo. Here the map values must be non-null; there they
     * may be null.
     */
    @POST("inversiones/dividendos-cobro/{id}/marcar-pagado/")
    suspend fun marcarCobroPagado(
        @Path("id") id: String,
        @Body body: Map<String, Any>,
    ): Response<Map<String, Any>>

    @POST("inversiones/compromisos/{id}/pausar/")
    suspend fun pausarCompromiso(@Path("id") id: String): Response<Map<String, Any>>

    @POST("inversiones/compromisos/{id}/reactivar/")
    suspend fun reactivarCompromiso(@Path("id") id: String): Response<Map<String, Any>>

    /**
     * Publishing needs a body of non-null values, while publicarProcedimiento and publicarProceso
     * take nullable maps.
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

    /**
     * setupTwoFactorEnable posts to the same path with TwoFactorPasswordRequest, and both reply
     * with TwoFactorSetupResponse.
     */
    @POST("auth/2fa/setup/")
    suspend fun setup2fa(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    /**
     * The -verify path paired with setup2fa. enableTwoFactor posts here too, with a
     * TwoFactorChallengeOtpRequest.
     */
    @POST("auth/2fa/setup-verify/")
    suspend fun verifySetup2fa(@Body request: TwoFactorVerifySetupRequest): Response<Map<String, Any?>>

    /**
     * Follows a login2faAware challenge and returns the same AuthTokens type that login returns.
     */
    @POST("auth/2fa/verify/")
    suspend fun verify2faLogin(@Body request: TwoFactorVerifyRequest): Response<AuthTokens>

    /**
     * disableTwoFactor posts to this same path with TwoFactorChallengeOtpRequest.
     */
    @POST("auth/2fa/disable-verify/")
    suspend fun verifyDisable2fa(@Body request: TwoFactorVerifySetupRequest): Response<Map<String, Any?>>

    @DELETE("auth/2fa/trusted-devices/{id}/")
    suspend fun revokeTrustedDevice(@Path("id") id: String): Response<Unit>

    /**
     * The path id is the gafete of the new owner, as the parameter name states; no body is sent.
     */
    @POST("perms/gafetes/{id}/transferir-propiedad/")
    suspend fun transferOwnership(@Path("id") newOwnerGafeteId: String): Response<Map<String, Any?>>

    /**
     * Body values are non-null Any, so a Kotlin caller cannot put null into the map to clear a
     * field through this call. patchByUrl and patchByPath accept maps with null values.
     */
    @PATCH("desar/tareas/{id}/")
    suspend fun updateTarea(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    // ── Aportaciones ──
    @PATCH("inversiones/aportaciones/{id}/")
    suspend fun updateAportacion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    // ── Rondas ──
    @PATCH("inversiones/rondas/{id}/")
    suspend fun updateRonda(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @PATCH("emprendimientos/{id}/")
    suspend fun updateEmprendimiento(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @PATCH("entidades/{id}/")
    suspend fun updateEntidad(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Overloaded on body type, like createCedulaFiscal. A Map argument selects this one, and a
     * CedulaFiscalRequest selects the next.
     */
    @PATCH("entis/cedulas-fiscales/{id}/")
    suspend fun updateCedulaFiscal(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CedulaFiscalDto>

    @PATCH("entis/cedulas-fiscales/{id}/")
    suspend fun updateCedulaFiscal(@Path("id") id: String, @Body body: art.abior.android.data.model.CedulaFiscalRequest): Response<CedulaFiscalDto>

    @PATCH("inversiones/casos/{id}/")
    suspend fun updateCasoInversion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CasoInversionDto>

    /**
     * updateAsignacionCaso further down patches the same path with the same types.
     */
    @PATCH("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun updateAsignacionCasoEmprendimiento(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @PATCH("inversiones/asignaciones-caso-plan/{id}/")
    suspend fun updateAsignacionCasoPlan(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @PATCH("inversiones/asignaciones-ronda-caso/{id}/")
    suspend fun updateAsignacionRondaCaso(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Values are non-null Any, as in updateTarea.
     */
    @PATCH("inversiones/ofertas-venta-accion/{id}/")
    suspend fun updateOfertaVentaAccion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    /**
     * updateProcedPasoIotFields patches this same path with a typed IotProcedPasoFieldsBody
     * instead of a map.
     */
    @PATCH("desar/procedpasos/{id}/")
    suspend fun updateProcedPaso(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("desar/procedpasos/{id}/")
    suspend fun updateProcedPasoIotFields(@Path("id") id: String, @Body body: IotProcedPasoFieldsBody): Response<Map<String, Any?>>

    @PATCH("artefactos/{id}/")
    suspend fun updateArtefacto(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("artefactos/{id}/")
    @Multipart
    suspend fun uploadArtefactoImage(
        @Path("id") id: String,
        @Part imagen: MultipartBody.Part
    ): Response<Map<String, Any?>>

    @PATCH("diseno/perfiles-usuario-artefa/{id}/")
    suspend fun updatePerfilUsuarioArtefa(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<PerfilUsuarioArtefaDto>

    @PATCH("blog/blogs/{id}/")
    suspend fun updateBlog(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<BlogDto>

    @PATCH("blog/articulos/{id}/")
    suspend fun updateArticulo(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<ArticuloDto>

    /**
     * Creates an article image as multipart. The caller names the file part when building imagen,
     * and articulo and alt_text go as text parts under those names. The reply is ArticuloImgDto.
     */
    @POST("blog/articulo-imgs/")
    @Multipart
    suspend fun uploadArticuloImg(
        @Part imagen: MultipartBody.Part,
        @Part("articulo") articulo: okhttp3.RequestBody,
        @Part("alt_text") altText: okhttp3.RequestBody
    ): Response<ArticuloImgDto>

    /**
     * Toggle endpoints here and for suscripciones, favoritos and follows take their target in the
     * body, not the path.
     */
    @POST("blog/reacciones/toggle/")
    suspend fun toggleReaccionBlog(@retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any>): Response<ReaccionToggleResponse>

    @POST("blog/comentarios/{id}/marcar-spam/")
    suspend fun spamComentarioBlog(@retrofit2.http.Path("id") id: String): Response<ComentarioBlogDto>

    @POST("blog/suscripciones/toggle/")
    suspend fun toggleSuscripcionBlog(@retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any>): Response<SuscripcionBlogDto>

    /**
     * q is required, and the reply is a bare list of StaffUserDto, unlike the paginated
     * getStaffUsers.
     */
    @GET("accounts/staff-users/buscar/")
    suspend fun searchStaffCandidates(@Query("q") q: String): Response<List<StaffUserDto>>

    // ── DesAr: Agentes / Planes / Quehaceres (mutaciones) ──
    @PATCH("desar/agentes/{id}/")
    suspend fun updateAgente(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.AgenteDto>

    /**
     * The body is Map<String, String>, so only string values can be sent.
     */
    @PATCH("desar/planes/{id}/")
    suspend fun updatePlanStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<PlanDto>

    /**
     * Three PATCH signatures hit this path: this nullable-value map, the typed
     * IotQuehacerFieldsBody and a string-only map. Each declares a different reply type.
     */
    @PATCH("desar/quehaceres/{id}/")
    suspend fun updateQuehacer(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<QuehacerDto>

    @PATCH("desar/quehaceres/{id}/")
    suspend fun updateQuehacerIotFields(@Path("id") id: String, @Body body: IotQuehacerFieldsBody): Response<Map<String, Any?>>

    @PATCH("desar/quehaceres/{id}/")
    suspend fun updateQuehacerStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<art.abior.android.data.model.QuehacerDto>

    @PATCH("desar/reglas/{id}/")
    suspend fun updateRegla(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ReglaDto>

    @PATCH("desar/dispositivos/{id}/")
    suspend fun updateDispositivo(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<DispositivoDto>

    // ── DesAr: Notas (mutaciones) ──
    @PATCH("desar/notas/{id}/")
    suspend fun updateNota(@Path("id") id: String, @Body request: art.abior.android.data.model.CreateNotaRequest): Response<art.abior.android.data.model.NotaDto>

    // ── DesAr: Consumos (mutaciones) ──
    @PATCH("desar/consumos/{id}/")
    suspend fun updateConsumo(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.ConsumoDto>

    // ── DesAr: Solicitudes (mutaciones) ──
    @PATCH("desar/solicitudes-desar/{id}/")
    suspend fun updateSolicitudDesar(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.SolicitudDesarDto>

    /**
     * Typed overload of createSolicitudDesar; a CrearSolicitudBody argument selects it over the
     * map version.
     */
    @POST("desar/solicitudes-desar/")
    suspend fun createSolicitudDesar(@Body body: art.abior.android.data.model.CrearSolicitudBody): Response<art.abior.android.data.model.SolicitudDesarDto>

    /**
     * Typed overload of updateSolicitudDesar; the argument type decides between this and the map
     * version just above.
     */
    @PATCH("desar/solicitudes-desar/{id}/")
    suspend fun updateSolicitudDesar(@Path("id") id: String, @Body body: art.abior.android.data.model.ActualizarSolicitudBody): Response<art.abior.android.data.model.SolicitudDesarDto>

    // ── DesAr: Artefactos (mutaciones) ──
    @Multipart
    @PATCH("arvers/{id}/")
    suspend fun uploadArverImage(@Path("id") id: String, @Part imagen: MultipartBody.Part): Response<Map<String, Any?>>

    // ── DesAr: Entidades / Emprendimientos (mutaciones) ──
    @Multipart
    @PATCH("entidades/{id}/")
    suspend fun uploadEntidadImage(@Path("id") id: String, @Part logo: MultipartBody.Part): Response<Map<String, Any?>>

    /**
     * The logo goes as a single multipart part whose field name the caller sets when building it.
     */
    @Multipart
    @PATCH("emprendimientos/{id}/")
    suspend fun uploadEmprendimientoImage(@Path("id") id: String, @Part logo: MultipartBody.Part): Response<Map<String, Any?>>

    // ── Perfil ──
    @PATCH("auth/me/")
    suspend fun updateProfile(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.UserProfileResponse>

    // ── Social — seguimiento ──
    @POST("utils/iups/toggle-follow/")
    suspend fun toggleFollow(@retrofit2.http.Body body: Map<String, String>): Response<Map<String, Any?>>

    /**
     * toggleFavoritoByModel posts to the same path with a string map; both decode
     * ToggleFavoritoResponse.
     */
    @POST("perms/favoritos/toggle/")
    suspend fun toggleFavorito(@Body request: ToggleFavoritoRequest): Response<ToggleFavoritoResponse>

    @POST("perms/favoritos/toggle/")
    suspend fun toggleFavoritoByModel(@Body body: Map<String, String>): Response<ToggleFavoritoResponse>

    /**
     * One of three PATCH calls on arvers/{id}/, with uploadArverImage and updateArver. This one
     * takes a string-only map and decodes ArverDto, while updateArver keeps the reply as a map.
     */
    @PATCH("arvers/{id}/")
    suspend fun updateArverStatus(@retrofit2.http.Path("id") id: String, @retrofit2.http.Body body: Map<String, String>): Response<art.abior.android.data.model.ArverDto>

    /**
     * The body maps each key to a list of strings, so one vote can carry several values per key.
     * The reply is a PublicacionEncuestaDto.
     */
    @POST("social/publicaciones/{id}/votar/")
    suspend fun votarEncuesta(
        @retrofit2.http.Path("id") publicacionId: String,
        @retrofit2.http.Body body: Map<String, List<String>>,
    ): Response<art.abior.android.data.model.PublicacionEncuestaDto>

    // ── Artefa — Logos de marca ──
    @Multipart
    @POST("marketing/logos-marca/")
    suspend fun uploadLogoMarca(
        @Part("alias") alias: okhttp3.RequestBody,
        @Part("tipo") tipo: okhttp3.RequestBody,
        @Part("marca") marca: okhttp3.RequestBody,
        @Part("emprendimiento") emprendimiento: okhttp3.RequestBody,
        @Part archivo: MultipartBody.Part
    ): Response<Map<String, Any?>>

    // ── Gafetes ──
    @PATCH("perms/gafetes/{id}/")
    suspend fun updateGafete(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.GafeteDto>

    @PATCH("desar/capacidades-gafete/{id}/")
    suspend fun updateCapacidadGafete(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CapacidadGafeteDto>

    @PATCH("arvers/{id}/")
    suspend fun updateArver(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    @PATCH("desar/tareas/{id}/")
    suspend fun updateTareaStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<art.abior.android.data.model.TareaDto>

    // Artefa — mutaciones
    @PATCH("diseno/historias-usuario/{id}/")
    suspend fun updateHistoriaUsuario(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<HistoriaUsuarioDto>

    // ── Artefa: Estados técnicos ──
    @PATCH("artefa/test-versions/{id}/")
    suspend fun updateTestVersionStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<art.abior.android.data.model.TestVersionDto>

    /**
     * Attaches a file to an existing ticket. ticket is a text part holding the ticket id, and
     * archivo is the file part, named when the caller builds it.
     */
    @Multipart
    @POST("soporte/ticket-adjuntos/")
    suspend fun uploadTicketAdjunto(
        @Part("ticket") ticketId: okhttp3.RequestBody,
        @Part archivo: MultipartBody.Part,
    ): Response<Map<String, @JvmSuppressWildcards Any?>>

    // ── Compras: Requisiciones / Ordenes ──
    @PATCH("compras/requisiciones/{id}/")
    suspend fun updateRequisicion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<RequisicionDto>

    /**
     * The body is a nullable-value map, so the patch is not limited to a status field.
     */
    @PATCH("compras/ordenes/{id}/")
    suspend fun updateOrdenStatus(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenDto>

    @GET("logistica/skus/{id}/movimientos/")
    suspend fun skuMovimientos(@Path("id") id: String): Response<art.abior.android.data.model.SkuMovimientosResp>

    /**
     * Sends the term as the search query parameter; the rows decode as ArtefactoDto.
     */
    @GET("artefactos/")
    suspend fun searchArtefactos(@Query("search") query: String): Response<PaginatedResponse<art.abior.android.data.model.ArtefactoDto>>

    /**
     * Both q and emprendimiento are required. The reply reuses FollowedUserDto as a bare list.
     */
    @GET("perms/invitaciones/buscar-usuarios/")
    suspend fun searchUsersForInvite(
        @Query("q") query: String,
        @Query("emprendimiento") empId: String,
    ): Response<List<art.abior.android.data.model.FollowedUserDto>>

    // ── Cripto: rotación + escrow-agent ──
    @retrofit2.http.PUT("chat/e2ee/me/key/")
    suspend fun rotateMyChatKey(
        @retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * Two path parameters, both percent-encoded; the second names the gafete whose access is
     * revoked.
     */
    @retrofit2.http.DELETE("desar/credacs/{id}/revoke/{gafeteId}/")
    suspend fun revokeCredac(
        @retrofit2.http.Path("id") id: String,
        @retrofit2.http.Path("gafeteId") gafeteId: String,
    ): Response<Map<String, Any?>>

    @PATCH("desar/userkeypair/rotate-master/")
    suspend fun rotateUserKeypairMaster(
        @Body body: art.abior.android.data.model.UserKeypairRotateMasterRequest,
    ): Response<art.abior.android.data.model.UserKeypairDto>

    /**
     * The request body is a UserKeypairDto, the same type the reply and getUserKeypairMe use.
     */
    @POST("desar/userkeypair/setup/")
    suspend fun setupUserKeypair(@Body body: UserKeypairDto): Response<UserKeypairDto>

    /**
     * Bodiless. Returns the agent's key pair as AgenteKeypairDto, the type getAgenteCredacKeypair
     * reads.
     */
    @POST("desar/agentes/{id}/setup-credac-keypair/")
    suspend fun setupAgenteCredacKeypair(@Path("id") agenteId: String): Response<AgenteKeypairDto>

    @POST("desar/credac-escrow-agent/setup/")
    suspend fun setupEscrowAgent(@Body body: CredacEscrowAgentSetupBody): Response<CredacEscrowAgentDto>

    // ── Calls under the names the screens use ─────────────────────────────────

    @POST("auth/2fa/setup/")
    suspend fun setupTwoFactorEnable(@Body request: TwoFactorPasswordRequest): Response<TwoFactorSetupResponse>

    /**
     * Same path as verifySetup2fa, with a TwoFactorChallengeOtpRequest body. setupTwoFactorEnable
     * pairs with it on the setup path.
     */
    @POST("auth/2fa/setup-verify/")
    suspend fun enableTwoFactor(@Body request: TwoFactorChallengeOtpRequest): Response<Map<String, Any?>>

    /**
     * Same path as disable2fa, but sends TwoFactorPasswordRequest instead of
     * TwoFactorSetupRequest.
     */
    @POST("auth/2fa/disable/")
    suspend fun setupTwoFactorDisable(@Body request: TwoFactorPasswordRequest): Response<TwoFactorSetupResponse>

    @POST("auth/2fa/disable-verify/")
    suspend fun disableTwoFactor(@Body request: TwoFactorChallengeOtpRequest): Response<Map<String, Any?>>


    /**
     * Typed overload of promoteStaff; a StaffPromoteRequest argument selects it.
     */
    @POST("accounts/staff-users/promover/")
    suspend fun promoteStaff(@Body request: StaffPromoteRequest): Response<StaffUserDto>

    @POST("soporte/tickets/")
    suspend fun createTicket(@Body request: CreateTicketRequest): Response<TicketDto>

    /**
     * Same path and type as getTickets.
     */
    @GET("soporte/tickets/")
    suspend fun listTickets(): Response<PaginatedResponse<TicketDto>>

    /**
     * Sends only q, so type and page_size stay off the URL, unlike globalSearch, which sends
     * page_size=20 by default.
     */
    @GET("utils/search/")
    suspend fun search(@Query("q") q: String): Response<SearchResponseDto>

    /**
     * Same path as getUnreadNotificationsCount; the count is read from the map by key.
     */
    @GET("utils/notificaciones/no-leidas-count/")
    suspend fun getNotificationCount(): Response<Map<String, Any>>

    @GET("desar/avisos/{id}/")
    suspend fun getAviso(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Both parameters are nullable with defaults, so quehaceres() sends no query at all.
     */
    @GET("desar/quehaceres/")
    suspend fun quehaceres(
        @Query("ordering") ordering: String? = null,
        @Query("page_size") page_size: Int? = null,
    ): Response<PaginatedResponse<QuehacerDto>>

    /** DELETE {endpoint}/{id}/; the endpoint keeps its slashes. */
    @DELETE("{endpoint}/{id}/")
    suspend fun requestDelete(
        @Path("endpoint", encoded = true) endpoint: String,
        @Path("id") id: String,
    ): Response<Unit>

    // ModelForm reaches its schema, object and related lists by absolute URL.
    @GET
    suspend fun getSchema(@Url url: String): Response<Map<String, Any>>

    @GET
    suspend fun getObject(@Url url: String): Response<Map<String, Any?>>

    /** The reply is either a bare list or a paginated map. */
    @GET
    suspend fun getList(@Url url: String): Response<Any>

    @GET("entidades/")
    suspend fun getEntidadesRaw(): Response<List<Map<String, Any>>>

    /**
     * Same path as getFollowedUsers, but with optional emprendimiento and search filters, each
     * omitted when null.
     */
    @GET("utils/iups/followed-users/")
    suspend fun getFollowing(
        @Query("emprendimiento") emprendimiento_id: String? = null,
        @Query("search") search: String? = null,
    ): Response<List<FollowedUserDto>>

    /**
     * Sends the same filter key and decodes the same type as getGafetes.
     */
    @GET("perms/gafetes/")
    suspend fun getGafetesByEmprendimiento(@Query("emprendimiento") empId: String): Response<PaginatedResponse<GafeteDto>>

    @GET("perms/favoritos/")
    suspend fun getMisFavoritos(): Response<PaginatedResponse<FavoritoDto>>

    /**
     * follow=true is written into the relative URL. Retrofit keeps a static query string in the
     * path, so no parameter is needed.
     */
    @GET("utils/iups/?follow=true")
    suspend fun getMisIupsSeguidos(): Response<PaginatedResponse<IupDto>>

    /**
     * Sends only the required blog filter. cacheControl defaults to null, so no header goes out,
     * unlike getArticulos, which defaults to no-cache.
     */
    @GET("blog/articulos/")
    suspend fun fetchArticulos(
        @Query("blog") blog: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<ArticuloDto>>

    /** Returns the bare list of the evento's reminders; an HTTP error throws. */
    @GET("desar/eventos/{id}/recordatorios/")
    suspend fun listRecordatoriosByEvento(
        @Path("id") eventoId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): List<RecordatorioDto>

    /**
     * Retry takes a map body, while ejecucionResume sends none; both act on one ejecucion by id.
     */
    @POST("desar/ejecuciones/{id}/retry/")
    suspend fun ejecucionRetry(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/ejecuciones/{id}/resume/")
    suspend fun ejecucionResume(@Path("id") id: String): Response<Map<String, Any?>>

    @POST("finanzas/movimientos/")
    suspend fun registrarMovimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Same path as marcarRequisicionCompletada, but the reply map allows null values.
     */
    @POST("compras/requisiciones/{id}/marcar-completada/")
    suspend fun completarRequisicion(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * Requires the emprendimiento filter and sends no Cache-Control header, unlike
     * getCasosInversion, which defaults to max-age=120.
     */
    @GET("inversiones/casos/")
    suspend fun listCasosInversion(@Query("emprendimiento") empId: String): Response<PaginatedResponse<CasoInversionDto>>

    /**
     * Filters by caso only, while getAsignacionesCasoEmprendimiento also requires the
     * emprendimiento.
     */
    @GET("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun getAsignacionesCaso(@Query("caso_inversion") casoId: String): Response<PaginatedResponse<AsignacionCasoAEmprendimientoDto>>

    @POST("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun createAsignacionCaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @PATCH("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun updateAsignacionCaso(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @DELETE("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun deleteAsignacionCaso(@Path("id") id: String): Response<Unit>

    @GET("inversiones/ofertas/{id}/")
    suspend fun getOferta(@Path("id") id: String): Response<Map<String, Any?>>

    @GET("inversiones/aceptaciones/")
    suspend fun getAceptacion(@Query("oferta") ofertaId: String): Response<PaginatedResponse<InverAceptacionDto>>

    /**
     * Same path as aceptarInverOferta; this one decodes the reply as InverAceptacionDto.
     */
    @POST("inversiones/ofertas/{id}/aceptar/")
    suspend fun aceptarOferta(@Path("id") id: String): Response<InverAceptacionDto>

    @GET("inversiones/dividendos-emision/{id}/")
    suspend fun detalleEmisionDividendo(@Path("id") id: String): Response<Map<String, Any?>>

    @GET("inversiones/dividendos-cobro/")
    suspend fun listarCobrosDividendo(@Query("emision") emision: String): Response<PaginatedResponse<Map<String, Any?>>>

    /**
     * Same path as distribuirDividendo, but sends a map body.
     */
    @POST("inversiones/dividendos-emision/{id}/distribuir/")
    suspend fun distribuirEmision(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("inversiones/dividendos-cobro/{id}/marcar-pagado/")
    suspend fun marcarPagadoCobroDividendo(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * Every filtros entry becomes a query parameter. For example, mapOf("socio" to id, "ronda" to
     * rid) sends socio and ronda together, and an empty map sends no filter.
     */
    @GET("inversiones/aportaciones/")
    suspend fun getAportaciones(
        @QueryMap filtros: Map<String, String>,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<AportacionDto>>

    /**
     * Same QueryMap approach as getAportaciones, applied to tenencias.
     */
    @GET("inversiones/tenencias-accion/")
    suspend fun getTenencias(
        @QueryMap filtros: Map<String, String>,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Sends only socio_vendedor, one of the two keys getTransaccionesAccionBySocio can combine.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesVendidas(
        @Query("socio_vendedor") socioId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Sends only socio_comprador, the other key of that pair.
     */
    @GET("inversiones/transacciones-accion/")
    suspend fun getTransaccionesCompradas(
        @Query("socio_comprador") socioId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    // ── Mercado secundario ──
    @GET("inversiones/acciones/")
    suspend fun listAcciones(@Query("entidad") entidadId: String): Response<PaginatedResponse<Map<String, Any?>>>

    /**
     * Same path, filter and type as getSociosByEntidad.
     */
    @GET("inversiones/socios/")
    suspend fun listSocios(@Query("entidad") entidadId: String): Response<PaginatedResponse<SocioDto>>

    @GET("inversiones/ofertas-venta-accion/")
    suspend fun listOfertas(
        @Query("entidad") entidadId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    @GET("inversiones/transacciones-accion/")
    suspend fun listTransacciones(
        @Query("entidad") entidadId: String,
        @Header("Cache-Control") cacheControl: String? = null,
    ): Response<PaginatedResponse<Map<String, Any>>>

    /**
     * Typed create on the ofertas-venta-accion collection that createOfertaVentaAccion posts to
     * with a map.
     */
    @POST("inversiones/ofertas-venta-accion/")
    suspend fun crearOferta(@Body request: CrearOfertaRequest): Response<Map<String, Any?>>

    /**
     * Bodiless cancel of one sale offer, addressed by its id.
     */
    @POST("inversiones/ofertas-venta-accion/{id}/cancelar/")
    suspend fun cancelarOferta(@Path("id") id: String): Response<Map<String, Any?>>

    /** Buys from the offer; the body carries cantidad and an optional contra_oferta. */
    @POST("inversiones/ofertas-venta-accion/{id}/comprar/")
    suspend fun ejecutarCompra(@Path("id") id: String, @Body body: Any): Response<Map<String, Any?>>

    /**
     * Reads one supplier by id and keeps the reply as a map.
     */
    @GET("compras/proveedores/{id}/")
    suspend fun proveedores(@Path("id") id: String): Response<Map<String, Any?>>

    /** The recurrence that repeats a subscription (a template orden). */
    @GET("compras/ordenes/{id}/recurrencia/")
    suspend fun recurrenciaBySuscripcion(@Path("id") ordenId: String): Response<RecurrenciaDto>
}
