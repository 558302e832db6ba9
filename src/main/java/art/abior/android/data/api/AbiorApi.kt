package art.abior.android.data.api

import art.abior.android.data.model.AbrirContactoRequest
import art.abior.android.data.model.AgenteDto
import art.abior.android.data.model.AgregadoConsumoDto
import art.abior.android.data.model.AplicarPropuestaRequest
import art.abior.android.data.model.AplicarPropuestaResponse
import art.abior.android.data.model.ArticuloDto
import art.abior.android.data.model.AsignacionCasoAEmprendimientoDto
import art.abior.android.data.model.AsignacionCasoAPlanDto
import art.abior.android.data.model.AsignacionRondaACasoDto
import art.abior.android.data.model.BlogDto
import art.abior.android.data.model.CapacidadGafeteDto
import art.abior.android.data.model.CasoInversionDto
import art.abior.android.data.model.CedulaFiscalDto
import art.abior.android.data.model.ChangePasswordResponse
import art.abior.android.data.model.ClonarModeloBody
import art.abior.android.data.model.ComentarioBlogDto
import art.abior.android.data.model.ComponenteDto
import art.abior.android.data.model.ConfirmarConsumoBody
import art.abior.android.data.model.ConsumoConfirmResp
import art.abior.android.data.model.ConsumoCreateBody
import art.abior.android.data.model.ConsumoDto
import art.abior.android.data.model.CredacAccessApproveBody
import art.abior.android.data.model.CredacAccessRequestDto
import art.abior.android.data.model.CredacCreateRequest
import art.abior.android.data.model.CredacDto
import art.abior.android.data.model.CredacEscrowAgentActivateBody
import art.abior.android.data.model.CredacEscrowAgentDto
import art.abior.android.data.model.CriterioAceptacionDto
import art.abior.android.data.model.DispModeloDto
import art.abior.android.data.model.DispositivoCreateBody
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.HistoriaUsuarioDto
import art.abior.android.data.model.ModuloDto
import art.abior.android.data.model.NotaDto
import art.abior.android.data.model.PendingCursoGrantApproveBody
import art.abior.android.data.model.PendingCursoGrantDto
import art.abior.android.data.model.Room

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call returns a Retrofit Response, so a non-2xx status does not throw. Callers must check
 * isSuccessful() and read errorBody() themselves, because body() is null on failure. Network and
 * parse errors still throw from the suspend call. Paths have no leading slash, so they resolve
 * under the base URL's path instead of replacing it. The trailing slashes are part of each path
 * and are sent exactly as written.
 */
interface AbiorApi {

    @POST("chat/rooms/abrir-con-contacto/")
    suspend fun abrirConContacto(@Body request: AbrirContactoRequest): Response<Room>

    @POST("inversiones/casos/{id}/abrir-ronda/")
    suspend fun abrirRondaCasoInversion(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * This takes no body. The id in the path is the only input, and it is URL-encoded before
     * substitution.
     */
    @POST("inversiones/ofertas/{id}/aceptar/")
    suspend fun aceptarInverOferta(@Path("id") id: String): Response<Map<String, Any?>>

    @POST("perms/invitaciones/{id}/aceptar/")
    suspend fun aceptarInvitacion(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * This uses PATCH, not POST, so the server treats it as a partial update of the agent. The
     * typed body is serialized whole by the converter.
     */
    @PATCH("desar/credac-escrow-agent/{id}/activate/")
    suspend fun activateEscrowAgent(
        @Path("id") id: String,
        @Body body: CredacEscrowAgentActivateBody,
    ): Response<CredacEscrowAgentDto>

    @POST("desar/preparacion/aplicar-propuesta/")
    suspend fun aplicarPropuestaPreparacion(
        @Body body: AplicarPropuestaRequest,
    ): Response<AplicarPropuestaResponse>

    @POST("desar/credac-access-requests/{id}/approve/")
    suspend fun approveCredacAccessRequest(
        @Path("id") id: String,
        @Body body: CredacAccessApproveBody,
    ): Response<CredacAccessRequestDto>

    @POST("desar/pending-curso-grants/{id}/approve/")
    suspend fun approvePendingCursoGrant(
        @Path("id") id: String,
        @Body body: PendingCursoGrantApproveBody,
    ): Response<PendingCursoGrantDto>

    @POST("blog/comentarios/{id}/aprobar/")
    suspend fun aprobarComentarioBlog(@Path("id") id: String): Response<ComentarioBlogDto>

    @POST("compras/requisiciones/{id}/aprobar/")
    suspend fun aprobarRequisicion(@Path("id") id: String): Response<Map<String, Any?>>

    @POST("blog/articulos/{id}/archivar/")
    suspend fun archivarArticulo(@Path("id") id: String): Response<ArticuloDto>

    @POST("desar/avisos/{id}/archivar/")
    suspend fun archivarAviso(@Path("id") id: String): Response<Map<String, Any?>>

    @POST("contabilidad/asientos/{id}/asentar/")
    suspend fun asentarAsiento(@Path("id") id: String): Response<Map<String, Any?>>

    @Multipart
    @PATCH("desar/notas/{id}/")
    suspend fun attachNotaDibujo(
        @Path("id") id: String,
        @Part dibujo_png: MultipartBody.Part,
        @Part("dibujo_metadata") metadata: RequestBody,
    ): Response<NotaDto>

    @POST("desar/dispositivos/{id}/autorizar-agente/")
    suspend fun autorizarAgenteDispositivo(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    @POST("desar/credac-access-requests/{id}/cancel/")
    suspend fun cancelCredacAccessRequest(@Path("id") id: String): Response<CredacAccessRequestDto>

    @POST("inversiones/compromisos/{id}/cancelar/")
    suspend fun cancelarCompromiso(@Path("id") id: String): Response<Map<String, Any?>>

    @POST("desar/consumos/{id}/cancelar/")
    suspend fun cancelarConsumo(@Path("id") id: String): Response<ConsumoConfirmResp>

    @POST("compras/requisiciones/{id}/cancelar/")
    suspend fun cancelarRequisicion(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    @POST("inversiones/rondas/{id}/cerrar/")
    suspend fun cerrarRonda(@Path("id") id: String): Response<Map<String, Any?>>

    /**
     * The map keys are passed through unchanged. A misspelled or missing field surfaces only as an
     * error Response, never at compile time.
     */
    @POST("auth/password-change/")
    suspend fun changePassword(
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<ChangePasswordResponse>

    @POST("desar/disp-modelos/{id}/clonar/")
    suspend fun clonarDispModelo(
        @Path("id") id: String,
        @Body body: ClonarModeloBody,
    ): Response<DispModeloDto>

    /**
     * This shares ConsumoConfirmResp with cancelarConsumo, so both calls can be handled the same
     * way.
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

    @POST("organizacion/procesos/{id}/release/")
    suspend fun crearProcesoRelease(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    @POST("utils/recurrencias/crear-para-objeto/")
    suspend fun crearRecurrencia(
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<Map<String, Any?>>

    /**
     * The create endpoints that return Map<String, Any?> give untyped JSON. With a Gson converter,
     * for example, numbers arrive as Double, so read ids and amounts with care. The DTO-returning
     * variants depend on the converter matching the DTO field names.
     */
    @POST("inversiones/acciones/")
    suspend fun createAccion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/agentes/")
    suspend fun createAgente(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AgenteDto>

    @POST("logistica/almacenes/")
    suspend fun createAlmacen(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("inversiones/aportaciones/")
    suspend fun createAportacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("artefactos/")
    suspend fun createArtefacto(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("blog/articulos/")
    suspend fun createArticulo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ArticuloDto>

    /**
     * compras/articulos, marketing/articulos and blog/articulos are separate resources with
     * separate functions. Do not merge them by name alone.
     */
    @POST("compras/articulos/")
    suspend fun createArticuloCompra(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/articulos/")
    suspend fun createArticuloMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("arvers/")
    suspend fun createArver(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("contabilidad/asientos/")
    suspend fun createAsiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("inversiones/asignaciones-caso-emprendimiento/")
    suspend fun createAsignacionCasoEmprendimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAEmprendimientoDto>

    @POST("inversiones/asignaciones-caso-plan/")
    suspend fun createAsignacionCasoPlan(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionCasoAPlanDto>

    @POST("inversiones/asignaciones-ronda-caso/")
    suspend fun createAsignacionRondaCaso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<AsignacionRondaACasoDto>

    @POST("desar/avisos/")
    suspend fun createAviso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/aviso-targets/")
    suspend fun createAvisoTarget(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("blog/blogs/")
    suspend fun createBlog(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BlogDto>

    @POST("marketing/caminos/")
    suspend fun createCamino(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/camino-etapas/")
    suspend fun createCaminoetapa(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/campanas/")
    suspend fun createCampana(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/capacidades-gafete/")
    suspend fun createCapacidadGafete(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CapacidadGafeteDto>

    @POST("inversiones/casos/")
    suspend fun createCasoInversion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CasoInversionDto>

    @POST("entis/cedulas-fiscales/")
    suspend fun createCedulaFiscal(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CedulaFiscalDto>

    @POST("finanzas/cobros-pagos/")
    suspend fun createCobroPago(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("blog/comentarios/")
    suspend fun createComentarioBlog(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ComentarioBlogDto>

    @POST("diseno/componentes/")
    suspend fun createComponente(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ComponenteDto>

    @POST("desar/condicionantes/")
    suspend fun createCondicionante(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("perms/configuracion-tabs/")
    suspend fun createConfiguracionTabs(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * The typed bodies here (ConsumoCreateBody, CredacCreateRequest, DispModeloDto,
     * DispositivoCreateBody) fix the request shape at compile time, unlike the map-based creates.
     */
    @POST("desar/consumos/")
    suspend fun createConsumo(@Body body: ConsumoCreateBody): Response<ConsumoDto>

    @POST("marketing/contactos/")
    suspend fun createContactoMkt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/contenidos/")
    suspend fun createContenido(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/credacs/")
    suspend fun createCredac(@Body body: CredacCreateRequest): Response<CredacDto>

    @POST("desar/criterios-aceptacion/")
    suspend fun createCriterioAceptacion(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CriterioAceptacionDto>

    @POST("marketing/ctas/")
    suspend fun createCta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/detonantes/")
    suspend fun createDetonante(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    /**
     * The same DTO serves as both the request and the response. Any server-assigned fields in it
     * are sent along with the request.
     */
    @POST("desar/disp-modelos/")
    suspend fun createDispModelo(@Body body: DispModeloDto): Response<DispModeloDto>

    /** Registrar un nuevo dispositivo. */
    @POST("desar/dispositivos/")
    suspend fun createDispositivo(@Body body: DispositivoCreateBody): Response<DispositivoDto>

    @POST("inversiones/dividendos/")
    suspend fun createDividendo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("finanzas/egresos/")
    suspend fun createEgreso(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("emprendimientos/")
    suspend fun createEmprendimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("entidades/")
    suspend fun createEntidad(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("logistica/entradas/")
    suspend fun createEntradaInv(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/entregas/")
    suspend fun createEntrega(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("desar/eventos/")
    suspend fun createEvento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/exhibidores/")
    suspend fun createExhibidor(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("contabilidad/facexp/")
    suspend fun createFacexp(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("contabilidad/facrec/")
    suspend fun createFacrec(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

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

    @POST("inversiones/ofertas/")
    suspend fun createInverOferta(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("inversiones/solicitudes/")
    suspend fun createInverSolicitud(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/leads/")
    suspend fun createLead(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("artefa/manuales/")
    suspend fun createManual(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/marcas/")
    suspend fun createMarca(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/marca-certificados/")
    suspend fun createMarcaCertificado(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("diseno/modulos/")
    suspend fun createModulo(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<ModuloDto>

    /**
     * The Kotlin name says Monedero, but the call posts to finanzas/cuentas. The path is what the
     * server sees.
     */
    @POST("finanzas/cuentas/")
    suspend fun createMonedero(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("finanzas/movimientos/")
    suspend fun createMovimiento(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

    @POST("marketing/newsletters/")
    suspend fun createNewsletter(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<Map<String, Any?>>

}
