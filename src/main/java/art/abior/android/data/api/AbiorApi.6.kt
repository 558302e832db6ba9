package art.abior.android.data.api

import art.abior.android.data.model.AgenteKeypairDto
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.ArticuloImgDto
import art.abior.android.data.model.AsignacionCasoAEmprendimientoDto
import art.abior.android.data.model.AuthTokens
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CredacEscrowAgentSetupBody
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.HistoriaUsuarioDto
import art.abior.android.data.model.IotProcedPasoFieldsBody
import art.abior.android.data.model.IotQuehacerFieldsBody
import art.abior.android.data.model.OrdenDto
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.PerfilUsuarioArtefaDto
import art.abior.android.data.model.PlanDto
import art.abior.android.data.model.QuehacerDto
import art.abior.android.data.model.ReaccionToggleResponse
import art.abior.android.data.model.ReglaDto
import art.abior.android.data.model.RequisicionDto
import art.abior.android.data.model.StaffUserDto
import art.abior.android.data.model.SuscripcionBlogDto
import art.abior.android.data.model.ToggleFavoritoRequest
import art.abior.android.data.model.ToggleFavoritoResponse
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorSetupResponse
import art.abior.android.data.model.TwoFactorVerifyRequest
import art.abior.android.data.model.TwoFactorVerifySetupRequest
import art.abior.android.data.model.UserKeypairDto

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call returns a retrofit2 Response, so a non-2xx status does not throw; callers must check
 * isSuccessful before reading body(). Paths have no leading slash, so they resolve under the base
 * URL's path, which must end in "/".
 */
interface AbiorApi {

    /**
     * The 2FA calls run in this order: setup, then setup-verify to confirm it; verify completes a
     * login and is the only one that returns AuthTokens.
     */
    @POST("auth/2fa/setup/")
    suspend fun setup2fa(@Body request: TwoFactorSetupRequest): Response<TwoFactorSetupResponse>

    @POST("auth/2fa/setup-verify/")
    suspend fun verifySetup2fa(@Body request: TwoFactorVerifySetupRequest): Response<Map<String, Any?>>

    @POST("auth/2fa/verify/")
    suspend fun verify2faLogin(@Body request: TwoFactorVerifyRequest): Response<AuthTokens>

    @POST("auth/2fa/disable-verify/")
    suspend fun verifyDisable2fa(@Body request: TwoFactorVerifySetupRequest): Response<Map<String, Any?>>

    /**
     * Response<Unit> lets an empty DELETE reply be accepted without any body parsing.
     */
    @DELETE("auth/2fa/trusted-devices/{id}/")
    suspend fun revokeTrustedDevice(@Path("id") id: String): Response<Unit>

    /**
     * The "{id}" segment takes the gafete of the new owner, not the current one, as the parameter
     * name shows.
     */
    @POST("perms/gafetes/{id}/transferir-propiedad/")
    suspend fun transferOwnership(@Path("id") newOwnerGafeteId: String): Response<Map<String, Any?>>

    @PATCH("desar/tareas/{id}/")
    suspend fun updateTarea(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    // ── Aportaciones ──
    @PATCH("inversiones/aportaciones/{id}/")
    suspend fun updateAportacion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    // ── Rondas ──
    @PATCH("inversiones/rondas/{id}/")
    suspend fun updateRonda(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("emprendimientos/{id}/")
    suspend fun updateEmprendimiento(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("entidades/{id}/")
    suspend fun updateEntidad(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    /**
     * Values are Any? here, unlike the Any maps above, so a caller can put a null into the map for
     * a field. Whether that null is sent as JSON null or left out depends on the converter's
     * settings.
     */
    @PATCH("entis/cedulas-fiscales/{id}/")
    suspend fun updateCedulaFiscal(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CedulaFiscalDto>

    @PATCH("inversiones/casos/{id}/")
    suspend fun updateCasoInversion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CasoInversionDto>

    @PATCH("inversiones/asignaciones-caso-emprendimiento/{id}/")
    suspend fun updateAsignacionCasoEmprendimiento(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @PATCH("inversiones/asignaciones-caso-plan/{id}/")
    suspend fun updateAsignacionCasoPlan(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("inversiones/asignaciones-ronda-caso/{id}/")
    suspend fun updateAsignacionRondaCaso(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    @PATCH("inversiones/ofertas-venta-accion/{id}/")
    suspend fun updateOfertaVentaAccion(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any?>>

    /**
     * This path is shared with updateProcedPasoIotFields. Both are PATCH, so the server changes
     * only the fields each body carries.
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
     * Plain values go as named RequestBody parts next to the file. articulo and altText must be
     * built as text bodies, or they arrive as file fields.
     */
    @POST("blog/articulo-imgs/")
    @Multipart
    suspend fun uploadArticuloImg(
        @Part imagen: MultipartBody.Part,
        @Part("articulo") articulo: okhttp3.RequestBody,
        @Part("alt_text") altText: okhttp3.RequestBody
    ): Response<ArticuloImgDto>

    /**
     * Toggle endpoints flip state on the server. Retrying after a timeout whose request did arrive
     * flips it back.
     */
    @POST("blog/reacciones/toggle/")
    suspend fun toggleReaccionBlog(@retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any>): Response<ReaccionToggleResponse>

    @POST("blog/comentarios/{id}/marcar-spam/")
    suspend fun spamComentarioBlog(@retrofit2.http.Path("id") id: String): Response<ComentarioBlogDto>

    @POST("blog/suscripciones/toggle/")
    suspend fun toggleSuscripcionBlog(@retrofit2.http.Body body: Map<String, @JvmSuppressWildcards Any>): Response<SuscripcionBlogDto>

    /**
     * Retrofit URL-encodes q; an empty string is still sent as "q=".
     */
    @GET("accounts/staff-users/buscar/")
    suspend fun searchStaffCandidates(@Query("q") q: String): Response<List<StaffUserDto>>

    // ── DesAr: Agentes / Planes / Quehaceres (mutaciones) ──
    @PATCH("desar/agentes/{id}/")
    suspend fun updateAgente(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<art.abior.android.data.model.AgenteDto>

    @PATCH("desar/planes/{id}/")
    suspend fun updatePlanStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<PlanDto>

    /**
     * updateQuehacer, updateQuehacerIotFields and updateQuehacerStatus all PATCH the same path
     * with different body shapes and reply types.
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

    // ── DesAr: Artefactos (mutaciones) ──
    @Multipart
    @PATCH("arvers/{id}/")
    suspend fun uploadArverImage(@Path("id") id: String, @Part imagen: MultipartBody.Part): Response<Map<String, Any?>>

    // ── DesAr: Entidades / Emprendimientos (mutaciones) ──
    @Multipart
    @PATCH("entidades/{id}/")
    suspend fun uploadEntidadImage(@Path("id") id: String, @Part logo: MultipartBody.Part): Response<Map<String, Any?>>

    /**
     * The logo part keeps the field name set when the MultipartBody.Part was built. The parameter
     * name is not used as the form name.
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
     * This shares its path with toggleFavoritoByModel, which sends a plain string map instead of
     * the typed request.
     */
    @POST("perms/favoritos/toggle/")
    suspend fun toggleFavorito(@Body request: ToggleFavoritoRequest): Response<ToggleFavoritoResponse>

    @POST("perms/favoritos/toggle/")
    suspend fun toggleFavoritoByModel(@Body body: Map<String, String>): Response<ToggleFavoritoResponse>

    /**
     * updateArverStatus, updateArver and uploadArverImage all PATCH arvers/{id}/. Only the reply
     * type and encoding differ.
     */
    @PATCH("arvers/{id}/")
    suspend fun updateArverStatus(@retrofit2.http.Path("id") id: String, @retrofit2.http.Body body: Map<String, String>): Response<art.abior.android.data.model.ArverDto>

    /**
     * The body maps a key to a list, so a vote can carry more than one option id.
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

    /**
     * Values are Any? here, as in updateCedulaFiscal.
     */
    @PATCH("desar/capacidades-gafete/{id}/")
    suspend fun updateCapacidadGafete(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CapacidadGafeteDto>

    @PATCH("arvers/{id}/")
    suspend fun updateArver(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, @JvmSuppressWildcards Any?>>

    /**
     * This sends the same path as updateTarea, but it returns a typed TareaDto.
     */
    @PATCH("desar/tareas/{id}/")
    suspend fun updateTareaStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<art.abior.android.data.model.TareaDto>

    // Artefa — mutaciones
    @PATCH("diseno/historias-usuario/{id}/")
    suspend fun updateHistoriaUsuario(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Response<HistoriaUsuarioDto>

    // ── Artefa: Estados técnicos ──
    @PATCH("artefa/test-versions/{id}/")
    suspend fun updateTestVersionStatus(@Path("id") id: String, @Body body: Map<String, String>): Response<art.abior.android.data.model.TestVersionDto>

    /**
     * Adding a trailing comma to the parameter list does not change the request. The ticket id
     * goes as a text part.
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
     * Despite its name, this sends an arbitrary map, not just a status.
     */
    @PATCH("compras/ordenes/{id}/")
    suspend fun updateOrdenStatus(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): Response<OrdenDto>

    /**
     * This takes the SKU id and returns the movement list in one response type, not paged.
     */
    @GET("logistica/skus/{id}/movimientos/")
    suspend fun skuMovimientos(@Path("id") id: String): Response<art.abior.android.data.model.SkuMovimientosResp>

    /**
     * The reply is paginated, so only the first page comes back unless paging parameters are
     * added.
     */
    @GET("artefactos/")
    suspend fun searchArtefactos(@Query("search") query: String): Response<PaginatedResponse<art.abior.android.data.model.ArtefactoDto>>

    /**
     * Both query parameters are non-null Strings, so they are always sent.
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
     * Both path segments are filled in and URL-encoded by Retrofit. The order of the arguments
     * does not matter because each is bound by name.
     */
    @retrofit2.http.DELETE("desar/credacs/{id}/revoke/{gafeteId}/")
    suspend fun revokeCredac(
        @retrofit2.http.Path("id") id: String,
        @retrofit2.http.Path("gafeteId") gafeteId: String,
    ): Response<Map<String, Any?>>

    /**
     * The master key rotation replaces the stored keypair, and the updated UserKeypairDto is
     * returned.
     */
    @PATCH("desar/userkeypair/rotate-master/")
    suspend fun rotateUserKeypairMaster(
        @Body body: art.abior.android.data.model.UserKeypairRotateMasterRequest,
    ): Response<art.abior.android.data.model.UserKeypairDto>

    /**
     * Setup sends a whole UserKeypairDto and gets the stored version back.
     */
    @POST("desar/userkeypair/setup/")
    suspend fun setupUserKeypair(@Body body: UserKeypairDto): Response<UserKeypairDto>

    /**
     * This has no body; the agente id in the path alone selects the target.
     */
    @POST("desar/agentes/{id}/setup-credac-keypair/")
    suspend fun setupAgenteCredacKeypair(@Path("id") agenteId: String): Response<AgenteKeypairDto>

    /**
     * The escrow-agent setup body is typed, unlike most mutation calls here.
     */
    @POST("desar/credac-escrow-agent/setup/")
    suspend fun setupEscrowAgent(@Body body: CredacEscrowAgentSetupBody): Response<CredacEscrowAgentDto>

}
