/*
 * Two survey-answering screens and a survey-metrics screen, drawn with Jetpack Compose from
 * loosely typed maps read from JSON. Both answering screens keep answers in a state map keyed by
 * question id. Each value is a per-question state map holding valor_texto, valor_numero,
 * valor_opciones or valor_bool. The editors write into that inner map, and the submit button reads
 * it back to check required questions and build the request. The first screen loads its survey by
 * id and posts everything in one call, while the second takes survey and questions from its caller
 * and sends one row per answered question through postRespuesta.
 */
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
import art.abior.android.BuildConfig
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.key
import androidx.compose.ui.graphics.Brush
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.MutableState

/**
 * Loads the survey for encuestaId and draws one editor per question, sorted by orden. On submit it
 * checks the required questions, then posts every answer in one request. After the server accepts
 * the post, the whole screen is replaced by a thank-you view whose button calls onSubmitted.
 */
@Composable
fun EncuestaResponderScreen(
    encuestaId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onSubmitted: () -> Unit = {}
) {
    // Survey as the raw response-body map. It stays null when the request throws or returns a
    // non-success code, and the screen then shows its not-found text instead of the form.
    var encuesta by remember { mutableStateOf<Map<String, Any?>?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // Set only after a successful post. While it is true, the function draws the thank-you view
    // and returns before the form is built.
    var enviado by remember { mutableStateOf(false) }
    // Shared by load errors, the required-question check and submit failures, so whichever of them
    // wrote last is the text shown under the questions.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // One random id per visit, kept across recompositions by remember and sent with the answers as
    // sesion_id so the server can group them.
    val sesionId = remember { UUID.randomUUID().toString() }
    // answers: preguntaId → map of fields to send
    val respuestas = remember { mutableStateMapOf<String, MutableMap<String, Any?>>() }
    // Scope tied to this composition; a submit still in flight is cancelled if the screen leaves
    // the composition.
    val scope = rememberCoroutineScope()

    // Runs again only when encuestaId changes. The fetch runs on the IO dispatcher so the network
    // call stays off the main thread, and isLoading is cleared after both success and a caught
    // exception.
    LaunchedEffect(encuestaId) {
        isLoading = true
        try {
            val response = withContext(Dispatchers.IO) {
                fetchEncuesta(encuestaId)
            }
            if (response.isSuccessful) {
                // body() can itself be null, which the UI then treats the same as a missing
                // survey.
                encuesta = response.body()
            }
        } catch (e: Exception) {
            // The message is drawn only inside the form, so while encuesta is still null it stays
            // hidden behind the not-found text.
            errorMsg = e.message
        }
        isLoading = false
    }

    // Early return: the thank-you view replaces everything, top bar included, so the form below is
    // never composed once the answers are accepted.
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
                Button(onClick = onSubmitted) { Text("Enviar") }
            }
        }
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
            // Column is an inline function, so this return leaves the whole composable; only the
            // top bar drawn above stays on screen while loading.
            return
        }

        val enc = encuesta ?: run {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Encuesta no encontrada.", color = Abior.textMuted)
            }
            // Same non-local return as the loading case: with no survey, only the top bar and this
            // message are drawn.
            return
        }

        // Questions without orden sort as 0, ahead of ordered ones, and sortedBy is stable, so
        // ties keep server order; orden values 2, missing, 1 come out as missing, 1, 2.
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
                // A missing tipo falls back to a single-line text field, while a tipo that matches
                // no branch below draws the label and no editor.
                val tipo = pregunta["tipo"] as? String ?: "texto"
                val texto = pregunta["texto"] as? String ?: ""
                // A missing requerida flag counts as required, matching the submit check, and adds
                // the asterisk to the label.
                val requerida = pregunta["requerida"] as? Boolean ?: true
                val opciones = pregunta["opciones"] as? List<String> ?: emptyList()

                Spacer(Modifier.height(20.dp))
                Text(
                    "${idx + 1}. $texto${if (requerida) " *" else ""}",
                    color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))

                // Creates the question's answer map the first time it is drawn, so after one pass
                // every question with an id has an entry, answered or not. The inner map is a
                // state map, so each edit recomposes the editor that reads it.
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
                        // The typed text is stored as a String with no parsing; the submit check
                        // only requires it to be non-blank, and it goes to the server as typed,
                        // for example "7" or "abc".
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
                                    // Selecting replaces the whole list, so at most one option is
                                    // kept at a time.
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
                                    // Builds a new list from the value read during composition:
                                    // with [a] stored, checking b stores [a, b], and unchecking a
                                    // from [a, b] stores [b].
                                    Checkbox(checked = current.contains(opcion), onCheckedChange = { checked ->
                                        respuesta["valor_opciones"] = if (checked) current + opcion else current - opcion
                                    })
                                    Text(opcion, color = Abior.textSecondary, fontSize = 13.sp)
                                }
                            }
                        }
                    }
                    "bool" -> {
                        // Null means not answered yet. Neither chip is selected until the user
                        // picks one, and the submit check treats null as missing while false
                        // counts as an answer.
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
            // Validation and sending share this handler. Nothing is posted while any required
            // question reports empty.
            Button(
                onClick = {
                    val requeridasVacias = preguntas.any { p ->
                        val pid = p["id"] as? String ?: return@any false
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
                        errorMsg = "Responde todas las preguntas obligatorias."
                    } else {
                        errorMsg = null
                        scope.launch {
                            // One object per entry in respuestas, each made of pregunta_id plus
                            // the stored valor_* fields. Entries created while drawing but never
                            // edited are sent with pregunta_id alone.
                            val respuestasPayload = respuestas.map { (preguntaId, r) ->
                                buildMap<String, Any?> {
                                    put("pregunta_id", preguntaId)
                                    r.forEach { (k, v) -> put(k, v) }
                                }
                            }
                            try {
                                val body = JSONObject().apply {
                                    put("sesion_id", sesionId)
                                    put("respuestas", JSONArray().apply { respuestasPayload.forEach { put(JSONObject(it)) } })
                                }
                                // The post runs on the IO dispatcher. The call receives a map with
                                // sesion_id and the respuestas list.
                                val response = withContext(Dispatchers.IO) {
                                    ApiClient.api.postByUrl("${BuildConfig.API_BASE_URL}/api/marketing/encuestas/$encuestaId/responder/",
                                        mapOf("sesion_id" to sesionId, "respuestas" to respuestasPayload))
                                }
                                // A non-success status keeps the form up and shows the HTTP code,
                                // for example Error al enviar (500).
                                if (response.isSuccessful) enviado = true
                                else errorMsg = "Error al enviar (${response.code()})"
                            } catch (e: Exception) {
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

/**
 * Encuestas — formulario movil para responder una encuesta con tipos de
 * pregunta texto, escala 1-5/1-10, numero, opcion unica, opcion multiple
 * y si/no. Las respuestas se validan (preguntas requeridas) antes de enviar.
 */
@Composable
fun EncuestaResponderScreen(
    encuestaInicial: Map<String, Any?>,
    preguntas: List<Map<String, Any?>>,
    sesionId: String,
    onClose: () -> Unit = {},
    onEnviado: () -> Unit = {},
) {
    // Seeded once from encuestaInicial. remember has no key, so a new encuestaInicial from the
    // caller is not picked up while this screen stays composed.
    var encuesta by remember { mutableStateOf(encuestaInicial) }
    // True while the posting coroutine runs. It disables the send button, greys its background and
    // swaps its label for a spinner.
    var isLoading by remember { mutableStateOf(false) }
    // Becomes true only after all rows are posted. It turns the header icon green and shows the
    // Listo banner, while the form itself stays on screen and editable.
    var enviado by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Answers keyed by question id, each a state map of valor_* fields. Here, maps that end up
    // empty are left out of the payload.
    val respuestas = remember { mutableStateMapOf<String, MutableMap<String, Any?>>() }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Header con close + estado de envio
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = "Cerrar")
            }
            Spacer(Modifier.weight(1f))
            // Status marker only: outlined grey until the post succeeds, then filled green.
            Icon(
                if (enviado) Icons.Filled.CheckCircle else Icons.Filled.CheckCircleOutline,
                contentDescription = "Enviado",
                tint = if (enviado) Color(0xFF22C55E) else Color(0xFF9CA3AF),
            )
        }

        // Hero
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(Color(0xFFFEF3C7), Color(0xFFDBEAFE)),
                    ),
                )
                .padding(24.dp),
        ) {
            Text(
                text = getFieldS(encuesta, "nombre", fallback = "Encuesta"),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            val sub = getFieldS(encuesta, "descripcion", fallback = "")
            if (sub.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = sub,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color(0xFF6B7280),
                )
            }
            Spacer(Modifier.height(4.dp))
            // Counts every question passed in, including ones without an id that draw no card.
            Text(
                text = "${preguntas.size} preguntas",
                style = MaterialTheme.typography.labelSmall,
                color = Color(0xFF6B7280),
            )
        }

        Spacer(Modifier.height(8.dp))

        // Lista de preguntas
        Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The list is used in the order given, with no sorting. A question without an id draws
            // nothing but still uses up its number.
            preguntas.forEachIndexed { idx, pregunta ->
                val id = pregunta["id"] as? String
                    ?: return@forEachIndexed

                // key groups each card's composition under its question id, so the composition
                // follows its question if the caller reorders the list.
                key(id) {
                    // Creates the answer map on first draw, so every question with an id gets an
                    // entry even before it is touched.
                    val mapa: MutableMap<String, Any?> = respuestas.getOrPut(id) { mutableStateMapOf() }
                    val tipo = getFieldS(pregunta, "tipo_pregunta", fallback = "texto")
                    val enunciado = getFieldS(pregunta, "enunciado", fallback = "")

                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFF9FAFB)),
                        shape = RoundedCornerShape(16.dp),
                        border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFE5E7EB)),
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Row {
                                val colorPregunta = Color(0xFF7C3AED)
                                Box(
                                    modifier = Modifier
                                        .size(22.dp)
                                        .background(colorPregunta.copy(alpha = 0.2f), RoundedCornerShape(50)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        text = "${idx + 1}",
                                        color = colorPregunta,
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                                Spacer(Modifier.width(8.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        enunciado,
                                        style = MaterialTheme.typography.bodySmall,
                                        fontWeight = FontWeight.SemiBold,
                                        color = Color(0xFF111827),
                                    )
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Shows TouchApp whenever the question carries any
                                        // non-null tipo_pregunta and CheckCircle otherwise; the
                                        // type's value does not choose the icon.
                                        Icon(
                                            pregunta["tipo_pregunta"]?.let { Icons.Filled.TouchApp }
                                                ?: Icons.Filled.CheckCircle,
                                            contentDescription = null,
                                            tint = colorPregunta,
                                            modifier = Modifier.size(10.dp),
                                        )
                                        Spacer(Modifier.width(4.dp))
                                        Text(
                                            labelTipo(tipo),
                                            fontSize = 10.sp,
                                            color = colorPregunta,
                                        )
                                    }
                                }
                            }

                            // Codes outside these branches draw the header card with no editor, so
                            // such a question cannot be answered here.
                            when (tipo) {
                                "texto", "textarea" -> {
                                    OutlinedTextField(
                                        value = (mapa["valor_texto"] as? String) ?: "",
                                        onValueChange = { mapa["valor_texto"] = it },
                                        modifier = Modifier.fillMaxWidth(),
                                        placeholder = { Text("Tu respuesta", color = Color(0xFF9CA3AF)) },
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = Color.White,
                                            unfocusedContainerColor = Color.White,
                                        ),
                                        shape = RoundedCornerShape(12.dp),
                                    )
                                }
                                "escala_1_5", "escala_1_10", "numero" -> {
                                    // Only Number values are shown. After editing, the field holds
                                    // a Double, so its text is read back through Double.toString.
                                    val valor = (mapa["valor_numero"] as? Number)?.toString() ?: ""
                                    OutlinedTextField(
                                        value = valor,
                                        onValueChange = {
                                            // Solo guarda numeros validos; un campo vacio borra la respuesta.
                                            val n = it.toDoubleOrNull()
                                            if (n != null) {
                                                mapa["valor_numero"] = n
                                            } else if (it.isBlank()) {
                                                // Once the key is removed, a map left empty counts
                                                // as missing in the required check and is skipped
                                                // when the payload is built. Text that is neither a
                                                // number nor blank leaves the stored value
                                                // unchanged.
                                                mapa.remove("valor_numero")
                                            }
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        label = {
                                            Text(
                                                if (tipo == "escala_1_5") "1-5"
                                                else if (tipo == "escala_1_10") "1-10"
                                                else "Numero",
                                            )
                                        },
                                        colors = TextFieldDefaults.colors(
                                            focusedContainerColor = Color.White,
                                            unfocusedContainerColor = Color.White,
                                        ),
                                        shape = RoundedCornerShape(12.dp),
                                    )
                                }
                                "opcion_unica" -> {
                                    // Non-String entries are dropped, and a missing or non-list
                                    // opciones yields no options. The listOfNotNull and
                                    // firstOrNull pair ends up as the list or an empty fallback.
                                    val opciones = listOfNotNull(
                                        (pregunta["opciones"] as? List<*>)?.mapNotNull { it as? String },
                                    ).firstOrNull()
                                        ?: emptyList()
                                    // A single choice is stored as a one-element list whose first
                                    // element is the selected option. The empty-string fallback
                                    // means nothing is selected yet.
                                    val opcionSeleccionada = mapa["valor_opciones"] as? List<String>
                                    val valor = opcionSeleccionada?.firstOrNull() ?: ""
                                    opciones.forEach { op ->
                                        val seleccionado = valor == op
                                        val c = 0xFF7C3AED
                                        // The whole row is the touch target. Tapping it replaces
                                        // valor_opciones with just this option, and the highlight
                                        // and border follow seleccionado.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .background(
                                                    if (seleccionado) Color(c).copy(alpha = 0.1f) else Color.White,
                                                    RoundedCornerShape(10.dp),
                                                )
                                                .border(
                                                    1.dp,
                                                    if (seleccionado) Color(c) else Color(0xFFE5E7EB),
                                                    RoundedCornerShape(10.dp),
                                                )
                                                .clickable { mapa["valor_opciones"] = listOf(op) }
                                                .padding(10.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            Icon(
                                                if (seleccionado) Icons.Filled.CheckCircle else Icons.Filled.CheckCircleOutline,
                                                contentDescription = null,
                                                tint = if (seleccionado) Color(c) else Color(0xFF9CA3AF),
                                                modifier = Modifier.size(16.dp),
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            Text(op, color = Color(0xFF1F2937))
                                        }
                                    }
                                }
                                "opcion_multiple" -> {
                                    val opciones = listOfNotNull(
                                        (pregunta["opciones"] as? List<*>)?.mapNotNull { it as? String },
                                    ).firstOrNull()
                                        ?: emptyList()
                                    // A missing selection reads as empty. Toggling builds a new
                                    // list from this value: with [a] selected, toggling b stores
                                    // [a, b], and toggling a then stores [b].
                                    val seleccionadas = (mapa["valor_opciones"] as? List<String>) ?: listOf()
                                    opciones.forEach { op ->
                                        val sel = op in seleccionadas
                                        val c = 0xFF7C3AED
                                        // toggleable makes the entire row the touch target and
                                        // reports the row's checked state. The icon below only
                                        // mirrors sel.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .background(
                                                    if (sel) Color(c).copy(alpha = 0.1f) else Color.White,
                                                    RoundedCornerShape(10.dp),
                                                )
                                                .border(
                                                    1.dp,
                                                    if (sel) Color(c) else Color(0xFFE5E7EB),
                                                    RoundedCornerShape(10.dp),
                                                )
                                                .toggleable(
                                                    value = sel,
                                                    onValueChange = { checked ->
                                                        mapa["valor_opciones"] =
                                                            if (checked) seleccionadas + op else seleccionadas - op
                                                    },
                                                )
                                                .padding(10.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            Icon(
                                                if (sel) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                                                contentDescription = null,
                                                tint = if (sel) Color(c) else Color(0xFF9CA3AF),
                                                modifier = Modifier.size(16.dp),
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            Text(op, color = Color(0xFF1F2937))
                                        }
                                    }
                                }
                                "checkbox" -> {
                                    // The checkbox type is answered with Si and No chips. false is
                                    // a real answer, because the required check counts only null,
                                    // blank strings and empty lists as missing.
                                    val marcado = mapa["valor_bool"] as? Boolean
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        FilterChip(
                                            selected = marcado == true,
                                            onClick = { mapa["valor_bool"] = true },
                                            label = { Text("Si") },
                                        )
                                        FilterChip(
                                            selected = marcado == false,
                                            onClick = { mapa["valor_bool"] = false },
                                            label = { Text("No") },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Error
        if (error != null) {
            // Shows the latest validation or send error and disappears when the next press clears
            // error.
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFFEF2F2), RoundedCornerShape(10.dp))
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.Info,
                    contentDescription = null,
                    tint = Color(0xFFEF4444),
                    modifier = Modifier.size(14.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    error ?: "",
                    color = Color(0xFFB91C1C),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // Boton enviar: valida las requeridas y envia una fila por pregunta respondida.
        val puedeEnviar = !isLoading
        // The Box draws the pill background and follows puedeEnviar, while the TextButton inside
        // handles the click and the enabled state.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp)
                .fillMaxWidth()
                .background(
                    if (puedeEnviar) Color(0xFF7C3AED) else Color(0xFFD1D5DB),
                    RoundedCornerShape(50),
                )
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            TextButton(
                onClick = {
                    error = null
                    // Requerida (por defecto si) sin respuesta o con todos los valores vacios.
                    val faltantes = preguntas.filter { p ->
                        val requerida = p["requerida"] as? Boolean ?: true
                        if (!requerida) return@filter false
                        // Questions without an id are never reported missing, matching the
                        // payload, which also skips them.
                        val id = p["id"] as? String ?: return@filter false
                        val r = respuestas[id]
                        // Examples: an answer map holding only valor_texto "  " counts as missing,
                        // while one holding valor_bool false or valor_numero 0.0 counts as
                        // answered.
                        r == null || r.isEmpty() || r.all { (_, v) ->
                            v == null || (v is String && v.isBlank()) || (v is List<*> && v.isEmpty())
                        }
                    }
                    if (faltantes.isNotEmpty()) {
                        // For example, two unanswered required questions give Faltan 2 preguntas
                        // requeridas., and nothing is posted.
                        error = "Faltan ${faltantes.size} preguntas requeridas."
                        return@TextButton
                    }
                    val payload = preguntas.mapNotNull { p ->
                        val id = p["id"] as? String ?: return@mapNotNull null
                        // Rows follow the preguntas order and carry pregunta and sesion_id plus
                        // the stored fields. A text typed and then erased leaves valor_texto as an
                        // empty string, so that map is not empty and its row is still built.
                        val r = respuestas[id] ?: return@mapNotNull null
                        if (r.isEmpty()) return@mapNotNull null
                        buildMap<String, Any?> {
                            put("pregunta", id)
                            put("sesion_id", sesionId)
                            for ((k, v) in r) {
                                put(k, v)
                            }
                        }
                    }
                    isLoading = true
                    scope.launch {
                        try {
                            // Rows are posted one after another in question order. An exception
                            // stops the loop, and the rows before it have already gone through
                            // postRespuesta.
                            payload.forEach { postRespuesta(it) }
                            // enviado is set only after every postRespuesta returns without throwing.
                            // Any exception leaves enviado false and shows its message, or a
                            // generic text when the message is null.
                            enviado = true
                        } catch (e: Exception) {
                            error = e.message ?: "No se pudo enviar"
                        } finally {
                            // Runs after success and failure alike, so the button is enabled again
                            // either way.
                            isLoading = false
                        }
                    }
                },
                enabled = puedeEnviar,
            ) {
                // isLoading swaps the label for a spinner with Enviando..., and the same flag
                // keeps the button disabled.
                if (isLoading) {
                    CircularProgressIndicator(
                        color = Color.White,
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Enviando...", color = Color.White, fontWeight = FontWeight.Bold)
                } else {
                    Icon(
                        Icons.Filled.Send,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(14.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "Enviar respuestas",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }

        // The banner appears after success. Listo hands control back through onEnviado, and
        // nothing in this screen closes itself.
        if (enviado) {
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFF0FDF4), RoundedCornerShape(10.dp))
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = Color(0xFF22C55E),
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    "Respuestas registradas",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = Color(0xFF166534),
                )
                TextButton(onClick = onEnviado) {
                    Text("Listo", color = Color(0xFF166534))
                }
            }
        }

        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Short type tag shown on each question card. Codes not listed, such as texto_largo or bool, fall
 * back to Texto, the same tag as plain text.
 */
private fun labelTipo(tipo: String): String {
    return when (tipo) {
        "texto", "textarea" -> "Texto"
        "escala_1_5" -> "1-5"
        "escala_1_10" -> "1-10"
        "opcion_unica" -> "Unica"
        "opcion_multiple" -> "Multiple"
        "checkbox" -> "Si/No"
        "numero" -> "Numero"
        else -> "Texto"
    }
}

/**
 * Loads aggregated metrics for one survey and shows the title and the unique-session count. For
 * each question it shows whichever of average, distribution, yes/no counts and example answers the
 * response includes.
 */
@Composable
fun EncuestaMetricasScreen(
    encuestaId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    // Stays null after any failure. Exceptions are swallowed, so an error and a missing body both
    // end in Sin metricas disponibles.
    var metricas by remember { mutableStateOf<Map<String, Any>?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // Runs again only when encuestaId changes. The fetch runs on the IO dispatcher, and isLoading
    // is cleared whether or not it throws.
    LaunchedEffect(encuestaId) {
        isLoading = true
        try {
            val resp = withContext(Dispatchers.IO) {
                fetchMetricas(encuestaId)
            }
            if (resp.isSuccessful) metricas = resp.body()
        } catch (_: Exception) {}
        isLoading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Default.ArrowBack, "Volver", tint = Abior.textPrimary)
            }
            Text("Metricas", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            NotificationBellAuto()
        }

        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else if (metricas == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Sin metricas disponibles.", color = Abior.textMuted)
            }
        } else {
            // Non-null here because the branch above handles null. It is read once into m for this
            // pass.
            val m = metricas!!
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                val titulo = m["titulo"] as? String ?: ""
                // toInt accepts both Int and Double from the JSON map and drops any fraction, so
                // 12.0 prints as 12. A missing value prints as 0.
                val totalSesiones = (m["total_sesiones"] as? Number)?.toInt() ?: 0

                Text(titulo, color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(4.dp))
                Text("$totalSesiones respondentes únicos", color = Abior.textSecondary, fontSize = 13.sp)

                // A missing or non-list value gives no question sections, and only the header is
                // drawn.
                val preguntas = m["preguntas"] as? List<Map<String, Any>> ?: emptyList()
                for (pregunta in preguntas) {
                    Spacer(modifier = Modifier.height(20.dp))
                    val pTexto = pregunta["texto"] as? String ?: ""
                    Text(pTexto, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)

                    val tipo = pregunta["tipo"] as? String ?: ""
                    val count = (pregunta["count"] as? Number)?.toInt() ?: 0
                    Text("$tipo · $count respuestas", color = Abior.textMuted, fontSize = 11.sp)

                    // Promedio
                    val promedio = pregunta["promedio"] as? Number
                    if (promedio != null) {
                        // Two decimals in the default locale, so 3.456 shows as 3.46, or 3,46
                        // where the locale uses a comma.
                        Text("Promedio: ${"%.2f".format(promedio.toDouble())}", color = Abior.textSecondary, fontSize = 13.sp)
                    }

                    // Distribución
                    val distribucion = pregunta["distribucion"] as? Map<String, Any>
                    if (!distribucion.isNullOrEmpty()) {
                        // The longest bar is the largest count, and it is never below 1, so the
                        // division below never divides by zero. For counts a: 3 and b: 6, the bars
                        // fill 0.5 and 1.0 of their row; all-zero counts give empty bars.
                        val maxCount = (distribucion.values.maxOfOrNull { (it as? Number)?.toInt() ?: 0 } ?: 1).coerceAtLeast(1)
                        for ((key, value) in distribucion) {
                            // A value that is not a Number draws as 0 with an empty bar.
                            val c = (value as? Number)?.toInt() ?: 0
                            Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The fixed 80 dp label column keeps the bars of every row
                                // starting at the same x.
                                Text(key, color = Abior.textSecondary, fontSize = 12.sp, modifier = Modifier.width(80.dp))
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(8.dp),
                                ) {
                                    // The fraction c / maxCount scales the filled part against the
                                    // row's remaining width after the label.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth(c.toFloat() / maxCount)
                                            .height(8.dp)
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(Abior.accentPrimary.copy(alpha = 0.3f)),
                                    )
                                }
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("$c", color = Abior.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }

                    // Si/No
                    val si = pregunta["si"] as? Number
                    // Drawn only when si is present. A missing no defaults to 0, and si prints
                    // through its own Number toString, so 4.0 stays 4.0.
                    if (si != null) {
                        val no = (pregunta["no"] as? Number)?.toInt() ?: 0
                        Text("Si: $si · No: $no", color = Abior.textSecondary, fontSize = 13.sp)
                    }

                    // Ejemplos
                    val ejemplos = pregunta["ejemplos"] as? List<String>
                    // Each example answer is listed as its own bullet line under the question's
                    // statistics.
                    if (!ejemplos.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        for (ej in ejemplos) {
                            Text("• $ej", color = Abior.textMuted, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

// State helpers for the survey metrics screen and an empty callback used by the survey screens.

// Metrics map held by the metrics screen.
private var MutableState<Map<String, Any>>.encuestaMetricasValue: Map<String, Any>
    get() = value
    set(value) { this.value = value }

// Loading flag of the metrics screen.
private var MutableState<Boolean>.encuestaMetricasLoading: Boolean
    get() = value
    set(value) { this.value = value }

// No-op callback.
private fun emptyAction() = Unit
