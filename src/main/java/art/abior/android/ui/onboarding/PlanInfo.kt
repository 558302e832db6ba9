/*
 * Shows the plan choices offered before sign-in and switches to account registration when the free
 * plan is chosen. Each entry of the fixed PLANS list drives one card: its flags set the border,
 * the badge and the kind of button. The saveable registering flag is the only state, and it
 * decides which of two screens is composed. Pressing the free plan's button sets the flag, and
 * RegisterScreen then either clears it on back or ends the flow through onFreeTier.
 */
package art.abior.android.ui.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.ui.auth.RegisterScreen
import art.abior.android.ui.theme.Abior

/**
 * name and buttonText are string resource ids, and features are literal text. An empty price is
 * replaced by the localized free label. filled picks the enabled accent-coloured button; popular
 * adds a badge and a thicker accent border.
 */
private data class PlanInfo(
    val id: String,
    val name: Int,
    val price: String,
    val accent: Color,
    val features: List<String>,
    val buttonText: Int,
    val filled: Boolean,
    val popular: Boolean = false,
)

/**
 * List order is display order. Only the first entry has filled = true and an empty price, so it is
 * the only card that can start registration. Only the third entry is popular.
 */
private val PLANS = listOf(
    PlanInfo("invitado", R.string.plan_invitado, "", Color(0xFF4DD0C8),
        listOf("Entidades y emprendimientos", "Tareas y calendario"), R.string.plan_comenzar_gratis, filled = true),
    PlanInfo("basico", R.string.plan_basico, "VIP", Color(0xFF6C63FF),
        listOf("Todo lo del plan Invitado", "Chat cifrado y credenciales"), R.string.plan_elegir, filled = false),
    PlanInfo("avanzado", R.string.plan_avanzado, "VIP", Color(0xFFFFB300),
        listOf("Todo lo del plan Básico", "Inversiones y contabilidad"), R.string.plan_elegir, filled = false, popular = true),
)

/**
 * Planes antes de entrar: el plan gratuito abre el alta de cuenta y, hecha, sigue adelante
 * (onFreeTier); los planes VIP se muestran sin compra, que la app no hace.
 */
@Composable
fun PricingScreen(onFreeTier: () -> Unit, onClose: () -> Unit) {
    /**
     * rememberSaveable lets the registration screen survive rotation and state restoration instead
     * of dropping back to the plan list.
     */
    var registering by rememberSaveable { mutableStateOf(false) }
    /**
     * The early return composes RegisterScreen in place of the entire pricing layout. Back clears
     * the flag to show the plans again. onRegistered is passed straight through, so this screen
     * does not reset the flag after a successful sign-up.
     */
    if (registering) return RegisterScreen(onBack = { registering = false }, onRegistered = onFreeTier)
    /**
     * statusBarsPadding comes before verticalScroll, so the scroll area starts below the status
     * bar. The 20dp padding comes after it, so it scrolls with the content.
     */
    Column(
        Modifier.fillMaxSize().background(Abior.bgPrimary).statusBarsPadding()
            .verticalScroll(rememberScrollState()).padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take the free width, which keeps the close icon at the
            // right edge.
            Text(stringResource(R.string.pricing_title), color = Abior.textPrimary, fontSize = 24.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, contentDescription = null, tint = Abior.textMuted) }
        }
        Text(stringResource(R.string.pricing_subtitle), color = Abior.textMuted, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        PLANS.forEach { plan ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Abior.bgElevated),
                border = BorderStroke(if (plan.popular) 2.dp else 1.dp, if (plan.popular) plan.accent else Abior.borderDefault),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(plan.name), color = plan.accent, fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        if (plan.popular) Text(stringResource(R.string.plan_popular), color = plan.accent, fontSize = 12.sp)
                    }
                    // The first plan's empty price shows R.string.plan_gratis; the others show
                    // their "VIP" text as is.
                    Text(plan.price.ifEmpty { stringResource(R.string.plan_gratis) }, color = Abior.textPrimary,
                        fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    plan.features.forEach { Text("• $it", color = Abior.textSecondary, fontSize = 14.sp) }
                    Spacer(Modifier.height(12.dp))
                    if (plan.filled) {
                        // Setting the flag triggers recomposition, and the next pass takes the
                        // early return into RegisterScreen.
                        Button(onClick = { registering = true }, modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = plan.accent)) {
                            Text(stringResource(plan.buttonText), color = Color(0xFF0A1420), fontWeight = FontWeight.SemiBold)
                        }
                    } else {
                        // Non-filled plans get an outlined button that is disabled, and its click
                        // handler does nothing.
                        OutlinedButton(onClick = {}, enabled = false, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(plan.buttonText))
                        }
                    }
                }
            }
        }
    }
}
