/*
 * Shows a full-screen onboarding gallery: a swipeable pager of bundled screenshots on a dark
 * vertical gradient, then a sign-up button, a row of page dots and an underlined sign-in link. The
 * single composable owns the pager state, and the dot row reads that state's current page, so a
 * swipe changes the highlighted dot on the next recomposition. Both actions come in as callbacks
 * that default to doing nothing, so the screen performs no navigation of its own.
 */
package art.abior.android.ui.onboarding

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R

private val BgTop = Color(0xFF0A1628)
private val BgBottom = Color(0xFF0F2235)
private val AccentCyan = Color(0xFF4DD0C8)

/**
 * List order is page order. The pager's page count and the number of dots both come from this
 * list's size, so adding an entry adds a page and a dot with no other change.
 */
private val SCREENSHOTS = listOf(
    R.drawable.splash_entidades,
    R.drawable.splash_kanban,
    R.drawable.splash_artefacto,
    R.drawable.splash_calendario,
    R.drawable.splash_participaciones,
    R.drawable.splash_iot
)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnboardingGalleryScreen(
    onCrearCuenta: () -> Unit = {},
    onIniciarSesion: () -> Unit = {}
) {
    // The page count is passed as a lambda. With six entries the pages are 0 to 5, which matches
    // the valid index range into SCREENSHOTS used by the page content below.
    val pagerState = rememberPagerState(pageCount = { SCREENSHOTS.size })

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgTop, BgBottom))),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(Modifier.height(60.dp))

            // weight(1f) gives the pager whatever height is left after the fixed spacers, button,
            // dots and link. On short screens the images therefore shrink instead of pushing the
            // controls off-screen. The 32dp horizontal content padding lets neighbouring pages
            // show at the sides, 16dp apart.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 32.dp),
                pageSpacing = 16.dp
            ) { page ->
                Image(
                    painter = painterResource(SCREENSHOTS[page]),
                    contentDescription = "Vista IOTCOM",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp)),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(Modifier.height(24.dp))

            Button(
                onClick = onCrearCuenta,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .height(52.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentCyan)
            ) {
                Text(
                    text = stringResource(R.string.onboarding_crear_cuenta),
                    color = Color(0xFF0A1420),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            Spacer(Modifier.height(20.dp))

            // Dot indicators
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The selected dot is drawn at 10dp in the accent colour and the others at 8dp in
                // translucent white. Each dot has 4dp of padding on both sides, so the six dots
                // span 6 × 8dp of padding plus their sizes.
                repeat(SCREENSHOTS.size) { index ->
                    val isSelected = pagerState.currentPage == index
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(if (isSelected) 10.dp else 8.dp)
                            .clip(CircleShape)
                            .background(
                                if (isSelected) AccentCyan
                                else Color.White.copy(alpha = 0.3f)
                            )
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // clickable is applied to the Text itself, so the tap target is only the bounds of the
            // rendered string. Tapping it calls onIniciarSesion.
            Text(
                text = stringResource(R.string.onboarding_ya_tienes_cuenta),
                color = AccentCyan.copy(alpha = 0.7f),
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable { onIniciarSesion() }
            )

            // The bottom spacer keeps the link 40dp above the screen edge. Its height is fixed, so
            // it never shrinks when space is short; the weighted pager absorbs the difference
            // instead.
            Spacer(Modifier.height(40.dp))
        }
    }
}
