package art.abior.android.ui.marketing.estudios

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun EncuestaResponderScreen(
    encuestaId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onSubmitted: () -> Unit = {}
) {
    var encuesta by remember { mutableStateOf<Map<String, Any?>?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var enviado by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Generated once per composition and kept across failed submits, so every retry from this
    // screen sends the same sesion_id.
    val sesionId = remember { UUID.randomUUID().toString() }
    // answers: preguntaId → map of fields to send
    val respuestas = remember { mutableStateMapOf<String, MutableMap<String, Any?>>() }
    val scope = rememberCoroutineScope()

    // Reloads whenever encuestaId changes. A non-success response leaves encuesta null, which
    // shows "not found" rather than an error.
    LaunchedEffect(encuestaId) {
        isLoading = true
        try {
            val response = withContext(Dispatchers.IO) {
                apiClientGet2(client, ApiRoutes.encuestasEndpoint(encuestaId))
            }
            if (response.isSuccessful) {
                encuesta = response.body()
            }
        } catch (e: Exception) {
            // This message is only shown inside the form, so a load failure that leaves encuesta
            // null ends on the not-found text instead.
            errorMsg = e.message
        }
        // Reset after both success and failure so the spinner never stays up.
        isLoading = false
    }

    // Once a submit succeeds the form is replaced entirely, and its answers are no longer shown.
    if (enviado) {
        // Thank-you screen
        Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier.size(60.dp).clip(RoundedCornerShape(30.dp))
                        .background(Color(0xFF4CAF50).copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Outlined.Check, contentDescription = null, modifier = Modifier.size(32.dp), tint = Color(0xFF4CAF50))
                }
                Spacer(Modifier.height(16.dp))
                Text("¡Gracias por responder!", color = Abior.textPrimary, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(24.dp))
                // The thank-you button hands control back through onSubmitted; nothing is sent
                // again.
                Button(onClick = onSubmitted) { Text("Enviar") }
            }
        }
        // Returning here keeps the form from also being composed under the thank-you screen.
        return
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // top bar
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Outlined.ArrowBack, contentDescription = null) }
            Text("Responder encuesta", modifier = Modifier.weight(1f), color = Abior.textPrimary,
                fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            NotificationBellAuto()
        }

        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // While loading, only the top bar and spinner are composed.
            return
        }

        val enc = encuesta ?: run {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Encuesta no encontrada.", color = Abior.textMuted)
            }
            // With no survey data the rest of the screen is skipped.
            return
        }

        // Questions are shown in orden order; a missing or non-numeric orden sorts as 0, and equal
        // values keep the server order because sortedBy is stable.
        val preguntas = (enc["preguntas"] as? List<Map<String, Any?>> ?: emptyList())
            .sortedBy { (it["orden"] as? Number)?.toInt() ?: 0 }

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Text(enc["titulo"] as? String ?: "", color = Abior.textPrimary, fontSize = 18.sp,
                fontWeight = FontWeight.Bold)
            (enc["desc"] as? String)?.takeIf { it.isNotBlank() }?.let { desc ->
                Text(desc, modifier = Modifier.padding(top = 4.dp), color = Abior.textSecondary, fontSize = 13.sp)
            }
            (enc["instrucciones"] as? String)?.takeIf { it.isNotBlank() }?.let { instrucciones ->
                Text(instrucciones, modifier = Modifier.padding(top = 4.dp), color = Abior.textMuted, fontSize = 12.sp)
            }

            preguntas.forEachIndexed { idx, pregunta ->
                // questions without an id are skipped but still count for numbering
                val preguntaId = pregunta["id"] as? String ?: return@forEachIndexed
                // A missing tipo falls back to a single-line text field.
                val tipo = pregunta["tipo"] as? String ?: "texto"
                val texto = pregunta["texto"] as? String ?: ""
                // Missing requerida defaults to required.
                val requerida = pregunta["requerida"] as? Boolean ?: true
                val opciones = pregunta["opciones"] as? List<String> ?: emptyList()

                Spacer(Modifier.height(20.dp))
                Text(
                    "${idx + 1}. $texto${if (requerida) " *" else ""}",
                    color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))

                // Creating the entry during composition means every rendered question with an id
                // ends up in the payload, even if unanswered; it is then sent as just its
                // pregunta_id.
                val respuesta = respuestas.getOrPut(preguntaId) { mutableStateMapOf() }

                when (tipo) {
                    "texto", "texto_largo" -> {
                        OutlinedTextField(
                            value = respuesta["valor_texto"] as? String ?: "",
                            onValueChange = { respuesta["valor_texto"] = it },
                            modifier = Modifier.fillMaxWidth(),
                            minLines = if (tipo == "texto_largo") 3 else 1
                        )
                    }
                    "numero", "escala_1_5", "escala_1_10" -> {
                        OutlinedTextField(
                            value = respuesta["valor_numero"]?.toString() ?: "",
                            onValueChange = { respuesta["valor_numero"] = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(tipo) }
                        )
                    }
                    "opcion_unica" -> {
                        Column {
                            opciones.forEach { opcion ->
                                val current = respuesta["valor_opciones"] as? List<*> ?: emptyList<Any?>()
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Selecting replaces the whole list with a single element,
                                    // which keeps at most one option chosen.
                                    RadioButton(selected = current.contains(opcion), onClick = {
                                        respuesta["valor_opciones"] = listOf(opcion)
                                    })
                                    Text(opcion, color = Abior.textSecondary, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                    "opcion_multiple" -> {
                        Column {
                            opciones.forEach { opcion ->
                                val current = respuesta["valor_opciones"] as? List<*> ?: emptyList<Any?>()
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Checkbox(checked = current.contains(opcion), onCheckedChange = { checked ->
                                        respuesta["valor_opciones"] = if (checked) current + opcion else current - opcion
                                    })
                                    Text(opcion, color = Abior.textSecondary, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                    "bool" -> {
                        // Null means not answered yet, so neither chip is selected and the
                        // required check treats it as empty.
                        val value = respuesta["valor_bool"] as? Boolean
                        Row {
                            FilterChip(selected = value == true, onClick = { respuesta["valor_bool"] = true }, label = { Text("Sí") })
                            Spacer(Modifier.width(8.dp))
                            FilterChip(selected = value == false, onClick = { respuesta["valor_bool"] = false }, label = { Text("No") })
                        }
                    }
                    else -> {}
                }
            }

            errorMsg?.let { msg ->
                Spacer(Modifier.height(12.dp))
                Text(msg, color = Color(0xFFE53935), fontSize = 12.sp)
            }

            Spacer(Modifier.height(24.dp))
            Button(
                onClick = {
                    val requeridasVacias = preguntas.any { p ->
                        val pid = p["id"] as? String ?: return@any false
                        // A question with no requerida flag counts as required, matching the
                        // asterisk rule above.
                        if (!(p["requerida"] as? Boolean ?: true)) return@any false
                        val r = respuestas[pid]
                        when (p["tipo"] as? String ?: "texto") {
                            "opcion_multiple", "opcion_unica" -> (r?.get("valor_opciones") as? List<*>).isNullOrEmpty()
                            "bool" -> r?.get("valor_bool") == null
                            "numero", "escala_1_5", "escala_1_10" -> r?.get("valor_numero")?.toString().isNullOrBlank()
                            else -> (r?.get("valor_texto") as? String).isNullOrBlank()
                        }
                    }
                    if (requeridasVacias) {
                        // Blocks sending; no request is made until every required question passes
                        // its type check.
                        errorMsg = "Responde todas las preguntas obligatorias."
                    } else {
                        // Clears an earlier validation or network message before the request
                        // starts.
                        errorMsg = null
                        scope.launch {
                            // The payload is built from every entry in respuestas, not from
                            // preguntas, so its order follows the map rather than the question
                            // order.
                            val respuestasPayload = respuestas.map { (preguntaId, r) ->
                                buildMap<String, Any?> {
                                    put("pregunta_id", preguntaId)
                                    // Field keys are copied as stored, so the JSON keys are
                                    // exactly valor_texto, valor_numero, valor_opciones or
                                    // valor_bool, whichever were set.
                                    r.forEach { (k, v) -> put(k, v) }
                                }
                            }
                            try {
                                val body = JSONObject().apply {
                                    put("sesion_id", sesionId)
                                    put("respuestas", JSONArray().apply { respuestasPayload.forEach { put(JSONObject(it)) } })
                                }
                                val response = withContext(Dispatchers.IO) {
                                    apiClientPost(client, ApiRoutes.encuestasResponderEndpoint(encuestaId), body)
                                }
                                // A non-success status leaves the form and answers in place so the
                                // user can retry.
                                if (response.isSuccessful) enviado = true
                                else errorMsg = "Error al enviar (${response.code()})"
                            } catch (e: Exception) {
                                // Network or JSON errors are shown as their message text; the
                                // answers stay as entered.
                                errorMsg = e.message
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Enviar respuestas")
            }
        }
    }
}
