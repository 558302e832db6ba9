/*
 * Creates a device from the model id held in a Compose MutableState, returning the raw Retrofit
 * Response.
 */
package art.abior.android.ui.iot

import androidx.compose.runtime.MutableState

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.DispositivoDto
import art.abior.android.data.model.InstanciarModeloBody

import retrofit2.Response

/**
 * The id is read when the call runs, and a null value throws NullPointerException through !!, so a
 * model id must be set first.
 */
suspend fun instanciarModeloResponse(body: InstanciarModeloBody, modeloIdDelegate: MutableState<String?>): Response<DispositivoDto> =
    ApiClient.api.instanciarDispModelo(modeloIdDelegate.value!!, body)
