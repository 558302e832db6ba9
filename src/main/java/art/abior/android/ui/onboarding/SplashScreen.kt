/*
 * Draws a full-screen splash with a dark vertical gradient, a centered circular logo with a title
 * and subtitle, and a column anchored to the bottom holding two action buttons above a faint
 * footer line. SplashScreen keeps no state. It only passes button taps to the onComenzar and
 * onIniciarSesion callbacks, which both default to no-ops so the screen renders without any
 * wiring.
 */
package art.abior.android.ui.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import androidx.compose.foundation.shape.CircleShape

/**
 * The gradient runs from BgTop at the top edge to BgBottom at the bottom edge. AccentCyan is
 * shared by the subtitle, the filled button, and the outlined button's text and border.
 */
private val BgTop = Color(0xFF0A1628)
private val BgBottom = Color(0xFF0F2235)
private val AccentCyan = Color(0xFF4DD0C8)

@Composable
fun SplashScreen(
    onComenzar: () -> Unit = {},
    onIniciarSesion: () -> Unit = {},
) {
    // Box lets the two columns overlap and place themselves independently through align, so the
    // centered block stays centered whatever the bottom block's height.
    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgTop, BgBottom))),
    ) {
        // Centro: logo + textos
        Column(
            Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Crop scales the drawable to fill the 140dp square before CircleShape clips it, so a
            // non-square image still yields a full circle with no empty bands.
            Image(
                painter = painterResource(R.drawable.abior_logo),
                contentDescription = "Abior",
                modifier = Modifier
                    .size(140.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.height(24.dp))
            Text("Abior", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // Unlike the title and button labels, the subtitle text is read from resources. Alpha
            // 0.7 dims the accent colour.
            Text(
                stringResource(R.string.splash_subtitle),
                color = AccentCyan.copy(alpha = 0.7f),
                fontSize = 16.sp,
                fontStyle = FontStyle.Italic,
            )
        }

        // Abajo: botones + version
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both buttons share a 280 by 52dp size and a 28dp corner radius. Since 28 is at least
            // half of 52, the ends draw fully rounded.
            Button(
                onClick = onComenzar,
                modifier = Modifier.width(280.dp).height(52.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AccentCyan,
                ),
            ) { Text("Comenzar", fontWeight = FontWeight.SemiBold) }

            Spacer(Modifier.height(14.dp))

            // Only contentColor is overridden, so the container keeps its outlined-button default,
            // and the 1.5dp border uses the same accent.
            OutlinedButton(
                onClick = onIniciarSesion,
                modifier = Modifier.width(280.dp).height(52.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AccentCyan,
                ),
                border = BorderStroke(1.5.dp, AccentCyan),
            ) { Text("Iniciar sesion", fontWeight = FontWeight.SemiBold) }

            Spacer(Modifier.height(32.dp))

            // At 30% white, the footer sits 32dp below the buttons and 48dp above the screen
            // bottom because of the column's padding.
            Text(
                "v1.0.0 · splash-site.example",
                color = Color.White.copy(alpha = 0.3f),
                fontSize = 12.sp,
            )
        }
    }
}
