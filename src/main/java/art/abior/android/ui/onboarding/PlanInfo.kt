package art.abior.android.ui.onboarding

import androidx.compose.ui.graphics.Color

/**
 * Private, so only this file can see it; popular defaults to false unless set.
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
