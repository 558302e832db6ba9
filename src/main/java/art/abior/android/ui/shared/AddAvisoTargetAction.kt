/*
 * Creates an aviso target on the server off the main thread and, on a successful response, appends
 * it to the observed Compose list so the UI recomposes; any exception leaves the list unchanged.
 */
package art.abior.android.ui.shared

import androidx.compose.runtime.MutableState
import art.abior.android.data.model.AvisoTargetDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addAvisoTargetAction(
    objectId: String,
    modelName: String,
    objId: String,
    objAlias: String,
    avisoTargets: MutableState<List<AvisoTargetDto>>
) {
    try {
        val resp = withContext(Dispatchers.IO) {
            createAvisoTargetRequest(objectId, modelName, objId)
        }
        if (resp.isSuccessful) {
            // A missing or non-string id gives an empty id, but the target is still appended.
            val newId = (resp.body()?.get("id") as? String) ?: ""
            avisoTargets.value = avisoTargets.value + AvisoTargetDto(
                newId,
                modelName,
                objId,
                objAlias
            )
        }
    } catch (_: Exception) {}
}
