/*
 * Shows the user's monederos: on entry it loads them once in the background, then shows a spinner,
 * an empty message or a tappable list. Results flow from the fetch into two remembered state
 * values, and each change recomposes the list into exactly one of those three states. Each row is
 * wrapped by MonederoItem, which passes the monedero, a shared currency formatter and its balance
 * down to MonederoRow.
 */
package art.abior.android.ui.finanzas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.R
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.MonederoDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun MonederosScreen(
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onMonederoClick: (String) -> Unit = {},
) {
    // Starts true so the first frame shows the spinner, not the empty message.
    var isLoading by remember { mutableStateOf(true) }
    // Stays empty if the request fails, so a failure looks the same as having no monederos.
    var monederos by remember { mutableStateOf<List<MonederoDto>>(emptyList()) }

    // The Unit key runs this block once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            // The call runs on the IO dispatcher so it does not block the main thread, and the
            // state writes below happen back in the effect's context.
            val response = withContext(Dispatchers.IO) {
                fetchMonederos()
            }
            // A non-success response, a null body or null results all leave or set the list empty.
            if (response.isSuccessful) {
                monederos = response.body()?.results ?: emptyList()
            }
        } catch (_: Exception) {
        }
        // Reached after success, a non-success response or a caught exception alike, so the
        // spinner is always replaced by the list or the empty message.
        isLoading = false
    }

    // Remembered so one Mexican Spanish currency formatter is reused by every row, for example
    // 1234.5 becomes $1,234.50.
    val currencyFormat = remember { NumberFormat.getCurrencyInstance(Locale("es", "MX")) }

    // The 80dp bottom padding leaves room below the last row.
    LazyColumn(
        modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentPadding = PaddingValues(bottom = 80.dp),
    ) {
        // The top bar is the first list item, so it scrolls away with the content.
        item {
            AbiorTopBar(onLogoClick = onLogoClick) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Abior.bgPrimary, modifier = Modifier.size(20.dp))
                }
                Text(
                    text = stringResource(R.string.title_monederos),
                    color = Abior.textPrimary, fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                NotificationBellAuto()
            }
        }

        if (isLoading) {
            item {
                // fillParentMaxSize makes this item as tall as the list's viewport, so the spinner
                // sits centered on the screen.
                Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Abior.accentPrimary, modifier = Modifier.size(32.dp))
                }
            }
        } else if (monederos.isEmpty()) {
            item {
                Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.label_no_monederos), fontSize = 18.sp, color = Abior.textSecondary, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text(stringResource(R.string.label_add_monedero_desc), fontSize = 14.sp, color = Abior.textSecondary.copy(alpha = 0.7f))
                    }
                }
            }
        } else {
            // Keys by id so rows keep their identity when the list changes; ids must be unique,
            // since the lazy list rejects duplicate keys.
            items(monederos, key = { it.id }) { m ->
                MonederoItem(m, onClick = MonederoClick(onMonederoClick, m), currencyFormat = currencyFormat)
            }
        }
    }
}

/**
 * Fila tocable de un monedero; un saldo ausente se muestra como 0.
 */
@Composable
private fun MonederoItem(monedero: MonederoDto, onClick: () -> Unit, currencyFormat: NumberFormat) {
    // The Surface takes the click, so the whole padded card is the touch target.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgSurface,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        MonederoRow(monedero = monedero, currencyFormat = currencyFormat, saldo = monedero.saldo ?: 0.0)
    }
}
