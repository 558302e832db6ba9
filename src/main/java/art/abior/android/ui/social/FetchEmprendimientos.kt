package art.abior.android.ui.social

import androidx.compose.runtime.MutableState
import art.abior.android.data.api.ApiClient

/** Obtiene los emprendimientos de la entidad seleccionada. */
internal suspend fun fetchEmprendimientos(entidad: MutableState<String>) = ApiClient.api.getEmprendimientos(entidad.value)
