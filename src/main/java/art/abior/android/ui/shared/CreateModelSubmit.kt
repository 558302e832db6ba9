/*
 * Turns a create form's string values and selection state into a request body, sends it with
 * createModelResponse on the IO dispatcher, and reports the outcome by toast. The body is built in
 * a fixed order: raw strings first, then typed fields, then keys for each model type, then ids
 * from the surrounding screen. Because later steps write over earlier keys, that order decides
 * what is sent. After the call, a created aviso may be linked to its parent. Then onCreated and
 * onBack run. isSaving is reset once the try block ends, whether it succeeded or its exception was
 * caught.
 */
package art.abior.android.ui.shared

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cuerpo del `onSubmit` de CreateModelScreen.
 * Recibe todo el estado mutable (compose `mutableStateOf`) que el form
 * necesita y construye el body POST del endpoint según el tipo.
 *
 * Side effects:
 *   - `isSaving.value = false` al terminar.
 *   - `onCreated()` callback al éxito, `onBack()` para volver.
 *   - Toasts en `context` para resultados positivos / errores.
 *
 * El código de red va dentro de `withContext(Dispatchers.IO)`.
 */
suspend fun createModelSubmit(
    values: SnapshotStateMap<String, String>,
    fields: List<CreateFieldDef>,
    modelType: String,
    solicitudId: String,
    entidadId: String,
    artefactoId: String,
    parentModelName: String,
    parentObjectId: String,
    proveedorId: String,
    arverId: String,
    context: Context,
    label: String,
    onCreated: () -> Unit,
    onBack: () -> Unit,
    resolvedEmpId: MutableState<String>,
    selectedEntidadId: MutableState<String>,
    selectedSocioId: MutableState<String>,
    selectedRondaId: MutableState<String>,
    selectedFechaVenc: MutableState<String>,
    selectedArtefactoIds: MutableState<Set<String>>,
    selectedArverIds: MutableState<Set<String>>,
    selectedEstacionIds: MutableState<Set<String>>,
    selectedPerfilIds: MutableState<Set<String>>,
    selectedCaminoIds: MutableState<Set<String>>,
    selectedCaminoetapaIds: MutableState<Set<String>>,
    selectedContenidoIds: MutableState<Set<String>>,
    selectedCaminoPerfilId: MutableState<String>,
    selectedLeadPerfilId: MutableState<String>,
    selectedLeadEtapaId: MutableState<String>,
    selectedProcesoId: MutableState<String>,
    alias: String,
    selectedQuehacerId: MutableState<String>,
    selectedRelModelType: MutableState<String>,
    selectedRelId: MutableState<String>,
    isSaving: MutableState<Boolean>,
) {
    try {
        // The body starts as a copy of every form value, so fields with no type flag are sent as
        // strings. The typed loops below replace those entries in place.
        val body = values.toMutableMap<String, Any?>()
        fields.filter { it.numeric }.forEach { f ->
            val v = values[f.key] ?: "0"
            // A missing key counts as "0", and text that does not parse also becomes 0. For
            // example, "12" gives 12 and "12a" gives 0.
            body[f.key] = v.toIntOrNull() ?: 0
        }
        // This loop runs after the numeric one, so a field flagged both numeric and decimal ends
        // up as a Double.
        fields.filter { it.decimal }.forEach { f ->
            val v = values[f.key] ?: "0"
            body[f.key] = v.toDoubleOrNull() ?: 0.0
        }
        fields.filter { it.boolean }.forEach { f ->
            val v = values[f.key] ?: "true"
            // toBooleanStrictOrNull accepts only exactly "true" or "false". Any other text, such
            // as "True" or "", falls back to true.
            body[f.key] = v.toBooleanStrictOrNull() ?: true
        }
        fields.filter { it.fkEndpoint != null }.forEach { f ->
            body[f.key] = values[f.key]?.takeIf { it.isNotBlank() }
        }
        if (resolvedEmpId.value.isNotBlank()) {
            body["emprendimiento"] = resolvedEmpId.value
        }
        if (modelType == "emprendimiento" && selectedEntidadId.value.isNotBlank()) {
            body["entidad"] = selectedEntidadId.value
        }
        if (modelType == "notaconv") {
            if (selectedSocioId.value.isNotBlank()) body["socio"] = selectedSocioId.value
            if (selectedRondaId.value.isNotBlank()) body["ronda"] = selectedRondaId.value
            if (selectedFechaVenc.value.isNotBlank()) body["fecha_vencimiento"] = selectedFechaVenc.value
        }
        if (modelType == "dividendo") {
            if (selectedSocioId.value.isNotBlank()) body["socio"] = selectedSocioId.value
            if (selectedFechaVenc.value.isNotBlank()) body["fecha"] = selectedFechaVenc.value
        }
        // The multi-select sets are sent as lists. Empty sets are left out entirely, so the key is
        // absent rather than an empty list.
        if (modelType in listOf("procedpaso", "proceso", "procedimiento", "funcion")) {
            if (selectedArtefactoIds.value.isNotEmpty()) body["artefacto"] = selectedArtefactoIds.value.toList()
            if (selectedArverIds.value.isNotEmpty()) body["arver"] = selectedArverIds.value.toList()
            if (selectedEstacionIds.value.isNotEmpty()) body["estacion"] = selectedEstacionIds.value.toList()
        }
        if (modelType == "campana") {
            if (selectedPerfilIds.value.isNotEmpty()) body["perfiles"] = selectedPerfilIds.value.toList()
            if (selectedCaminoIds.value.isNotEmpty()) body["caminos"] = selectedCaminoIds.value.toList()
            if (selectedCaminoetapaIds.value.isNotEmpty()) body["caminoetapa"] = selectedCaminoetapaIds.value.toList()
            if (selectedContenidoIds.value.isNotEmpty()) body["contenidos"] = selectedContenidoIds.value.toList()
        }
        if (modelType == "camino" && selectedCaminoPerfilId.value.isNotBlank()) {
            body["perfil"] = selectedCaminoPerfilId.value
        }
        if (modelType == "lead") {
            if (selectedLeadPerfilId.value.isNotBlank()) body["perfil"] = selectedLeadPerfilId.value
            if (selectedLeadEtapaId.value.isNotBlank()) body["etapa"] = selectedLeadEtapaId.value
        }
        if (solicitudId.isNotBlank()) body["solicitud"] = solicitudId
        // This runs after the emprendimiento branch, so a non-blank entidadId replaces the entidad
        // picked in the form.
        if (entidadId.isNotBlank()) body["entidad"] = entidadId
        if (modelType == "procedimiento" && selectedProcesoId.value.isNotBlank()) {
            body["proceso"] = selectedProcesoId.value
        }
        if (modelType == "artefa.manual" && artefactoId.isNotBlank()) body["artefacto"] = artefactoId
        if (modelType == "componente" && artefactoId.isNotBlank()) body["artefacto_padre"] = artefactoId
        if (modelType == "modulo" && artefactoId.isNotBlank()) body["artefacto"] = artefactoId
        // Only aviso uses the content_type_model and object_id pair, and both parent values must
        // be non-blank. If either is blank, neither branch adds a parent key.
        if (modelType == "aviso" && parentModelName.isNotBlank() && parentObjectId.isNotBlank()) {
            body["content_type_model"] = parentModelName
            body["object_id"] = parentObjectId
        } else if (parentModelName.isNotBlank() && parentObjectId.isNotBlank()) {
            // Any other record made under a parent is filed under it, by the parent's name.
            body[parentModelName] = parentObjectId
        }
        // The provider applies only to these two types, even when proveedorId is given for another
        // type.
        if (modelType in listOf("orden", "articulo_compra") && proveedorId.isNotBlank()) {
            body["proveedor"] = proveedorId
        }
        // This runs after the per-type branches, so for every type except "artefa.manual",
        // "modulo" and "componente" it overwrites any "artefacto" set earlier with a one-element
        // list. That includes the set list from the multi-select.
        if (modelType !in listOf("artefa.manual", "modulo", "componente") && artefactoId.isNotBlank()) {
            body["artefacto"] = listOf(artefactoId)
        }
        if (arverId.isNotBlank()) {
            // A non-blank arverId replaces any arver list from the multi-select with this single
            // id, for every model type.
            body["arver"] = listOf(arverId)
        }

        // createModelResponse pone isSupported en false cuando el tipo no tiene endpoint.
        val isSupported = Ref.BooleanRef()
        // This starts as true so that only createModelResponse can mark the type as unsupported.
        isSupported.element = true
        // The response may be null. Only isSupported separates an unsupported type from a null
        // response.
        val response = withContext(Dispatchers.IO) {
            createModelResponse(
                modelType, body, alias, values,
                isSupported = isSupported,
                resolvedEmpIdDelegate = resolvedEmpId,
                selectedQuehacerIdDelegate = selectedQuehacerId,
                selectedRelModelTypeDelegate = selectedRelModelType,
                selectedRelIdDelegate = selectedRelId,
            )
        }
        // The unsupported check comes first, so a response is never inspected for a type that has
        // no endpoint.
        if (!isSupported.element) {
            Toast.makeText(context, "Tipo no soportado: $modelType", Toast.LENGTH_LONG).show()
        } else if (response != null && !response.isSuccessful) {
            // The error text is cut to 300 characters. With no error body it reads, for example,
            // "Error 400".
            val errBody = response.errorBody()?.string()?.take(300) ?: "Error ${response.code()}"
            Toast.makeText(context, errBody, Toast.LENGTH_LONG).show()
        } else {
            // Vincula el aviso recién creado al objeto padre
            if (modelType == "aviso" && response != null && parentModelName.isNotBlank() && parentObjectId.isNotBlank()) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val created = response.body() as? Map<String, Any>
                    val createdId = created?.get("id") as? String
                    if (createdId != null) {
                        withContext(Dispatchers.IO) {
                            // The aviso already exists at this point, so the catch below swallows
                            // link errors and success is still reported.
                            createAvisoTarget(createdId, parentModelName, parentObjectId)
                        }
                    }
                } catch (_: Exception) {
                    /* link failed but aviso created — non-blocking */
                }
            }
            Toast.makeText(context, "$label creado", Toast.LENGTH_SHORT).show()
            // onCreated runs before onBack, so the caller can act while this screen is still open.
            onCreated()
            onBack()
        }
    } catch (e: Exception) {
        // Any exception, including one from building the body or from the network call, ends here.
        // Because onCreated and onBack are skipped, the form stays open.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
    }
    // This sits outside the try, so saving ends on every path that returns normally or whose
    // exception was caught above.
    isSaving.value = false
}
