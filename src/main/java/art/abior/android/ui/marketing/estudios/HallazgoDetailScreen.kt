/*
 * Loads one finding by id off the main thread, then shows a header row above one of three bodies:
 * a spinner, a not-found message, or the finding's fields in a scrolling column. Four remembered
 * variables hold the state: the fetched map, a loading flag, a plan-creation flag and an error
 * message. The action button depends on the map's "plan_derivado" entry. When it is blank, the
 * button posts a plan request and, on success, merges the new id and alias into the map so the
 * next recomposition shows the "Ver plan" button instead. When it is set, the button passes that
 * id to onPlanClick.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detail of a study finding (hallazgo). Shows the finding's title,
 * descripcion, evidencia, confianza, impacto + categoria, plus a
 * button that either creates an action plan from the finding or
 * opens the plan already derived from it.
 */
@Composable
fun HallazgoDetailScreen(
    hallazgoId: String,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = {},
    onPlanClick: (String) -> Unit = {},
) {
    // The finding is kept as a raw key-value map, so every field below is read with a safe cast or
    // a fallback; null means either not loaded yet or not found.
    var hallazgo by remember { mutableStateOf<Map<String, Any?>?>(null) }
    var loading by remember { mutableStateOf(true) }
    var creandoPlan by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on hallazgoId, so a new id cancels the running load and starts another. A
    // non-successful response sets no error and leaves the map as it was, so on a first load the
    // screen falls through to the not-found branch.
    LaunchedEffect(hallazgoId) {
        loading = true
        try {
            val r = withContext(Dispatchers.IO) {
                fetchHallazgo(hallazgoId)
            }
            if (r.isSuccessful) hallazgo = r.body()
        } catch (e: Exception) {
            error = e.message
        }
        // Cleared after success and after a caught exception alike, so the spinner does not stay
        // up after a failed request.
        loading = false
    }

    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { BackIcon() }
            Text(
                "Hallazgo",
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            NotificationBellAuto()
        }

        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
            // Returns only from the outer Column's content lambda, so the header row with the back
            // button stays visible above the spinner.
            return@Column
        }
        // A local copy is needed because hallazgo is a delegated var, which Kotlin cannot
        // smart-cast to non-null.
        val h = hallazgo
        if (h == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Hallazgo no encontrado.", color = Abior.textMuted)
            }
            return@Column
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text(
                (h["titulo"] as? String) ?: "(sin titulo)",
                color = Abior.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row {
                // Impacto and confianza are interpolated without a cast, so a value of any type
                // shows its text form and only null becomes a dash; categoria must be a String or
                // it also shows a dash.
                Badge("Impacto: ${h["impacto"] ?: "—"}")
                Spacer(modifier = Modifier.width(6.dp))
                Badge("Confianza: ${h["confianza"] ?: "—"}")
                Spacer(modifier = Modifier.width(6.dp))
                Badge((h["categoria"] as? String) ?: "—")
            }

            val planDerivado = h["plan_derivado"] as? String
            val planDerivadoAlias = h["plan_derivado_alias"] as? String

            Spacer(modifier = Modifier.height(16.dp))
            // Null, empty and whitespace-only ids all count as no derived plan.
            if (planDerivado.isNullOrBlank()) {
                // The flag is set before launching, which disables the button at once so a second
                // tap cannot send another request. The old error is also cleared so its message
                // disappears while the new request runs.
                Button(
                    onClick = {
                        creandoPlan = true
                        error = null
                        scope.launch {
                            try {
                                val resp = withContext(Dispatchers.IO) {
                                    postCrearPlan(hallazgoId)
                                }
                                if (resp.isSuccessful) {
                                    val plan = resp.body()
                                    // Only a String id counts. A body of {"id": 42} fails the
                                    // cast, leaves the map unchanged and shows the fixed error
                                    // message instead.
                                    val nuevoPlanId = plan?.get("id") as? String
                                    if (nuevoPlanId != null) {
                                        // Mark the finding as having a derived plan so the "Ver plan" button shows
                                        hallazgo = hallazgo?.plus(
                                            mapOf(
                                                "plan_derivado" to nuevoPlanId,
                                                "plan_derivado_alias" to plan?.get("alias"),
                                            )
                                        )
                                    } else {
                                        error = "No se pudo derivar el plan."
                                    }
                                } else {
                                    // A non-2xx reply shows only its status, for example "HTTP
                                    // 500".
                                    error = "HTTP ${resp.code()}"
                                }
                            } catch (e: Exception) {
                                error = e.message
                            }
                            // Reached on every path, including after a caught exception, so the
                            // button is always re-enabled.
                            creandoPlan = false
                        }
                    },
                    enabled = !creandoPlan,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Outlined.AutoAwesome, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(if (creandoPlan) "Creando plan…" else "Crear plan de accion")
                }
            } else {
                // planDerivado is smart-cast to non-null here, because isNullOrBlank returned
                // false.
                OutlinedButton(
                    onClick = { onPlanClick(planDerivado) },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(Icons.Outlined.OpenInNew, contentDescription = null)
                    Spacer(modifier = Modifier.width(8.dp))
                    // A missing or non-String alias gives the generic label, while an empty alias
                    // string still gives "Ver plan: " with nothing after it.
                    Text(if (planDerivadoAlias != null) "Ver plan: $planDerivadoAlias" else "Ver plan de accion")
                }
            }

            // Sits under the plan button and stays visible until the next tap clears it; it is
            // only drawn once a finding has loaded.
            error?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Text(it, color = Color(0xFFE53935), fontSize = 12.sp)
            }

            Spacer(modifier = Modifier.height(20.dp))
            SectionTitle("Descripcion")
            Text((h["desc"] as? String) ?: "—", color = Abior.textSecondary, fontSize = 14.sp)

            val evidencia = h["evidencia"] as? String
            // The Evidencia section is left out entirely when the value is missing or blank,
            // whereas Descripcion always shows, with a dash as fallback.
            if (!evidencia.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(16.dp))
                SectionTitle("Evidencia")
                Text(evidencia, color = Abior.textSecondary, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Draws a bold heading followed by a fixed 4 dp gap; any space above it is up to the caller.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        color = Abior.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
    Spacer(modifier = Modifier.height(4.dp))
}

/**
 * Draws a small rounded label sized to its text, with the accent colour at 15% opacity as
 * background and the full accent colour for the text.
 */
@Composable
private fun Badge(text: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Abior.accentPrimary.copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    ) {
        Text(
            text,
            color = Abior.accentPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
