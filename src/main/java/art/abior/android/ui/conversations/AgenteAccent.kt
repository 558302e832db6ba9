package art.abior.android.ui.conversations

import androidx.compose.ui.graphics.Color

/** Color del distintivo "AI" de las conversaciones con un agente (el mismo morado de "Agente" en Gafetes). */
internal val AgenteAccent = Color(0xFF7E57C2)
