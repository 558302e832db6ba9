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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads survey metrics once per encuestaId and renders whatever keys the response map carries.
 * Every field is read with a safe cast and a default, so a missing or mistyped key shows an empty
 * or zero value instead of throwing.
 */
@Composable
fun EncuestaMetricasScreen(
    encuestaId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
) {
    var metricas by remember { mutableStateOf<Map<String, Any>?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on encuestaId, so a new id cancels the running request and starts over. Metricas is
    // not cleared first, so a failed reload keeps showing the previous survey's data.
    LaunchedEffect(encuestaId) {
        isLoading = true
        try {
            val resp = withContext(Dispatchers.IO) {
                RetrofitClient.miJovenService.getEncuestaMetricas(encuestaId)
            }
            // A non-2xx response leaves metricas unchanged, and a null body sets it to null, which
            // shows the empty message.
            if (resp.isSuccessful) metricas = resp.body()
        } catch (_: Exception) {}
        // Runs after both success and failure, so the spinner never stays up once the request
        // ends. Cancellation rethrows and skips this line.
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
            // Safe here because this branch is reached only after the null check above, within the
            // same composition.
            val m = metricas!!
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                val titulo = m["titulo"] as? String ?: ""
                val totalSesiones = (m["total_sesiones"] as? Number)?.toInt() ?: 0

                Text(titulo, color = Abior.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(4.dp))
                Text("$totalSesiones respondentes únicos", color = Abior.textSecondary, fontSize = 13.sp)

                // The unchecked cast confirms only that the value is a List. A non-map element
                // would fail later, at pregunta["texto"].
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
                    // Shown only when the server sends a numeric average. Questions without one
                    // skip the line entirely instead of showing zero.
                    if (promedio != null) {
                        Text("Promedio: ${"%.2f".format(promedio.toDouble())}", color = Abior.textSecondary, fontSize = 13.sp)
                    }

                    // Distribución
                    val distribucion = pregunta["distribucion"] as? Map<String, Any>
                    if (!distribucion.isNullOrEmpty()) {
                        // Bar widths are relative to the largest count, not to the total; e.g.
                        // counts 2, 5 and 10 give widths 0.2, 0.5 and 1.0. Non-numeric values
                        // count as 0, and the floor of 1 keeps an all-zero map from dividing by
                        // zero.
                        val maxCount = (distribucion.values.maxOfOrNull { (it as? Number)?.toInt() ?: 0 } ?: 1).coerceAtLeast(1)
                        for ((key, value) in distribucion) {
                            val c = (value as? Number)?.toInt() ?: 0
                            Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(key, color = Abior.textSecondary, fontSize = 12.sp, modifier = Modifier.width(80.dp))
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(8.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(Abior.accentPrimary.copy(alpha = 0.3f))
                                        .fillMaxWidth(c.toFloat() / maxCount),
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("$c", color = Abior.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }

                    // Si/No
                    val si = pregunta["si"] as? Number
                    // The presence of "si" alone marks a yes/no question, and a missing "no" then
                    // displays as 0.
                    if (si != null) {
                        val no = (pregunta["no"] as? Number)?.toInt() ?: 0
                        Text("Si: $si · No: $no", color = Abior.textSecondary, fontSize = 13.sp)
                    }

                    // Ejemplos
                    val ejemplos = pregunta["ejemplos"] as? List<String>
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
