package art.abior.android.ui.grupos

import androidx.compose.ui.graphics.Color

/** Color de acento de los Grupos (icono de privacidad del detalle). */
internal val ColorGrupos = Color(0xFF7E57C2)
