/*
 * Sends a create request for a record of the given model type and returns the server's response.
 * Three types, "quehacer", "tarea" and "nota", get a typed request built from the alias, the form
 * values map and the selected-id states. Every other listed type forwards the prepared body map
 * unchanged. An unrecognised type makes no call: it clears the caller's isSupported flag and
 * yields null, so the caller should set that flag to true beforehand and check it together with a
 * null result. Nothing here catches errors, so a failing API call throws to the caller.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.CreateNotaRequest
import art.abior.android.data.model.CreateQuehacerRequest
import art.abior.android.data.model.CreateTareaRequest
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Matching on modelType is exact and case-sensitive, so "Nota" or "nota " falls to the else
 * branch. The state arguments are only read, never written. Each typed branch turns a blank
 * resolvedEmpIdDelegate into null, so an empty selection sends no emprendimiento instead of an
 * empty string. For example, "nota" with no "contenido" in values and an empty resolved id builds
 * CreateNotaRequest(alias, contenido = "", emprendimiento = null). "tarea" passes its quehacer,
 * content-type and object ids unchanged even when they are blank. The three typed branches ignore
 * body, and the other branches ignore alias and values.
 */
suspend fun createModelResponse(
    modelType: String,
    body: Map<String, Any?>,
    alias: String,
    values: SnapshotStateMap<String, String>,
    isSupported: Ref.BooleanRef,
    resolvedEmpIdDelegate: MutableState<String>,
    selectedQuehacerIdDelegate: MutableState<String>,
    selectedRelModelTypeDelegate: MutableState<String>,
    selectedRelIdDelegate: MutableState<String>
): Response<*>? = when (modelType) {
        "quehacer" -> ApiClient.api.createQuehacer(
            CreateQuehacerRequest(
                alias = alias,
                desc = values["desc"],
                emprendimiento = resolvedEmpIdDelegate.value.ifBlank { null }
            )
        )

        "tarea" -> ApiClient.api.createTarea(
            CreateTareaRequest(
                alias = alias,
                quehacer = selectedQuehacerIdDelegate.value,
                emprendimiento = resolvedEmpIdDelegate.value.ifBlank { null },
                contentTypeModel = selectedRelModelTypeDelegate.value,
                objectId = selectedRelIdDelegate.value
            )
        )

        "nota" -> ApiClient.api.createNota(
            CreateNotaRequest(
                alias = alias,
                contenido = values["contenido"].orEmpty(),
                emprendimiento = resolvedEmpIdDelegate.value.ifBlank { null }
            )
        )

        "accion" -> ApiClient.api.createAccion(body)
        "agente" -> ApiClient.api.createAgente(body)
        "arver" -> ApiClient.api.createArver(body)
        "artefa.manual" -> ApiClient.api.createManual(body)
        "artefacto" -> ApiClient.api.createArtefacto(body)
        "articulo_compra" -> ApiClient.api.createArticuloCompra(body)
        "articulo_mkt" -> ApiClient.api.createArticuloMkt(body)
        "asignacioncasoplan" -> ApiClient.api.createAsignacionCasoPlan(body)
        "asignacionrondacaso" -> ApiClient.api.createAsignacionRondaCaso(body)
        "aviso" -> ApiClient.api.createAviso(body)
        "camino" -> ApiClient.api.createCamino(body)
        "campana" -> ApiClient.api.createCampana(body)
        "caminoetapa" -> ApiClient.api.createCaminoetapa(body)
        "casoinversion" -> ApiClient.api.createCasoInversion(body)
        "cta" -> ApiClient.api.createCta(body)
        "componente" -> ApiClient.api.createComponente(body)
        "contacto_mkt" -> ApiClient.api.createContactoMkt(body)
        "contenido" -> ApiClient.api.createContenido(body)
        "dividendo" -> ApiClient.api.createDividendo(body)
        "egreso" -> ApiClient.api.createEgreso(body)
        "emprendimiento" -> ApiClient.api.createEmprendimiento(body)
        "entidad" -> ApiClient.api.createEntidad(body)
        "entrega" -> ApiClient.api.createEntrega(body)
        "evento" -> ApiClient.api.createEvento(body)
        "exhibidor" -> ApiClient.api.createExhibidor(body)
        "facexp" -> ApiClient.api.createFacexp(body)
        "facrec" -> ApiClient.api.createFacrec(body)
        "fase" -> ApiClient.api.createFase(body)
        "funcion" -> ApiClient.api.createFuncion(body)
        "historia_usuario" -> ApiClient.api.createHistoriaUsuario(body)
        "hito" -> ApiClient.api.createHito(body)
        "impedimento" -> ApiClient.api.createImpedimento(body)
        "inventario_entrada" -> ApiClient.api.createEntradaInv(body)
        "inventario_salida" -> ApiClient.api.createSalidaInv(body)
        "inveroferta" -> ApiClient.api.createInverOferta(body)
        "inversolicitud" -> ApiClient.api.createInverSolicitud(body)
        "ingreso" -> ApiClient.api.createIngreso(body)
        "lead" -> ApiClient.api.createLead(body)
        "marca" -> ApiClient.api.createMarca(body)
        "marcacertificado" -> ApiClient.api.createMarcaCertificado(body)
        "modulo" -> ApiClient.api.createModulo(body)
        "monedero" -> ApiClient.api.createMonedero(body)
        "movfi" -> ApiClient.api.createMovimiento(body)
        "newsletter" -> ApiClient.api.createNewsletter(body)
        "notaconv" -> ApiClient.api.createNotaConv(body)
        "almacen" -> ApiClient.api.createAlmacen(body)
        "oficio" -> ApiClient.api.createOficio(body)
        "orden" -> ApiClient.api.createOrden(body)
        "pagina" -> ApiClient.api.createPagina(body)
        "participacion" -> ApiClient.api.createParticipacion(body)
        "perfil_mkt" -> ApiClient.api.createPerfilMkt(body)
        "plan" -> ApiClient.api.createPlan(body)
        "prestamo_exp" -> ApiClient.api.createPrestamoExp(body)
        "prestamo_rec" -> ApiClient.api.createPrestamoRec(body)
        "procedimiento" -> ApiClient.api.createProcedimiento(body)
        "procedpaso" -> ApiClient.api.createProcedPaso(body)
        "propuesta" -> ApiClient.api.createPropuesta(body)
        "proveedor" -> ApiClient.api.createProveedor(body)
        "proceso" -> ApiClient.api.createProceso(body)
        "requisicion" -> ApiClient.api.createRequisicion(body)
        "ronda" -> ApiClient.api.createRonda(body)
        "socio" -> ApiClient.api.createSocio(body)
        "sistema" -> ApiClient.api.createSistema(body)
        "sku" -> ApiClient.api.createSku(body)
        "aportacion" -> ApiClient.api.createAportacion(body)
        "votacion" -> ApiClient.api.createVotacion(body)
        else -> {
            // Unknown model type: flag it and return no response
            isSupported.element = false
            // No request has been sent by this point, so a null result from this branch means
            // nothing was created on the server.
            null
        }
    }
