/*
 * Builds the app's shared top bar in Jetpack Compose. It holds an optional round logo, a content
 * slot that defaults to the search field, and end icons for QR scanning, notifications and a menu
 * button. When the bar first enters composition it fetches the unread notification count once on
 * the IO dispatcher and passes it to NotificationBell, which shows a badge only when the count is
 * above zero. Taps on notifications, scan results and search results go through composition
 * locals, so screens supply handlers by providing those locals instead of passing callbacks down.
 * The search field keeps its query, results, loading and focus state locally and reruns a delayed
 * fetch whenever the query changes.
 */
package art.abior.android.ui.shared

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import art.abior.android.R
import art.abior.android.data.model.SearchResultDto
import art.abior.android.ui.qr.PortraitCaptureActivity
import art.abior.android.data.remote.RetrofitClient
import art.abior.android.ui.theme.Abior

import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Lays out logo, content slot and end icons in one row. The default content, AbiorSearchBar, uses
 * RowScope to take the remaining width. onNotificationsClick falls back to whatever
 * LocalOnNotificationsClick provides where the bar is composed.
 */
@Composable
fun AbiorTopBar(
    modifier: Modifier = Modifier,
    showEndIcons: Boolean = true,
    showLogo: Boolean = true,
    onLogoClick: () -> Unit = {},
    onNotificationsClick: () -> Unit = LocalOnNotificationsClick.current,
    content: @Composable RowScope.() -> Unit = { AbiorSearchBar() },
) {
    // Starts at 0, so the bell shows no badge until the request returns a positive count.
    var unreadCount by remember { mutableIntStateOf(0) }
    // Keyed on Unit, so the count is fetched once each time the bar enters composition, not on
    // recomposition, and is not refreshed while the bar stays on screen.
    LaunchedEffect(Unit) {
        // Any exception from the request or parsing is swallowed, leaving the count at its last
        // value.
        try {
            // Only the network call runs on Dispatchers.IO; the state write below happens back in
            // the effect's own context.
            val resp = withContext(Dispatchers.IO) { RetrofitClient.api.getNotificationCount() }
            if (resp.isSuccessful) {
                // Reads the body's "count" entry as any Number, so a JSON 3.0 becomes 3; a missing
                // or non-numeric entry gives 0, while an unsuccessful response leaves the count
                // unchanged.
                unreadCount = (resp.body()?.get("count") as? Number)?.toInt() ?: 0
            }
        } catch (_: Exception) {}
    }
    // The menu slot is the circular brand logo.
    Row(
        modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Crop scaling plus the circle clip makes the drawable render round at 42dp, whatever its
        // aspect ratio.
        if (showLogo) Image(
            painter = painterResource(R.drawable.abior_logo),
            contentDescription = stringResource(R.string.cd_menu),
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .clickable { onLogoClick() },
            contentScale = ContentScale.Crop,
        )
        // Runs inside the Row's RowScope, so slot content can use weight to fill the space between
        // logo and icons.
        content()
        if (showEndIcons) {
            // The QR reader is launched inline; the scanned text goes to LocalOnQrScanned.
            val onQrScanned = LocalOnQrScanned.current
            // The launcher is remembered with the composition and delivers the scanner activity's
            // result to this callback.
            val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
                val contents = result.contents
                // contents is null when the scan is cancelled or nothing is read, and then the
                // handler is not called.
                if (contents != null) onQrScanned(contents)
            }
            IconButton(onClick = {
                scanLauncher.launch(ScanOptions().apply {
                    setPrompt("Escanea un QR de Abior")
                    setBeepEnabled(false)
                    setOrientationLocked(true)
                    setCaptureActivity(PortraitCaptureActivity::class.java)
                    setDesiredBarcodeFormats("QR_CODE")
                })
            }) {
                Icon(
                    Icons.Outlined.QrCodeScanner,
                    contentDescription = stringResource(R.string.cd_scan_qr),
                    tint = Abior.textMuted,
                )
            }
            // Receives the count fetched above; the click goes to the parameter, not directly to
            // the composition local.
            NotificationBell(unreadCount, onNotificationsClick)
            IconButton(onClick = {}) {
                Icon(
                    Icons.Outlined.MoreVert,
                    contentDescription = stringResource(R.string.cd_more_options),
                    tint = Abior.textMuted,
                )
            }
        }
    }
}

/** Composition locals so deep components resolve taps without prop-drilling.
 *  Defaults are no-ops. */
val LocalOnNotificationsClick = staticCompositionLocalOf<() -> Unit> { {} }
/**
 * Handlers receive the tapped result's type and id exactly as AbiorSearchBar reads them from
 * SearchResultDto.
 */
val LocalOnSearchResultClick = staticCompositionLocalOf<(type: String, id: String) -> Unit> { { _, _ -> } }

/**
 * Stateless: the badge appears only for counts above zero, so 0 or a negative count shows the
 * plain icon. The number is printed as is, so 150 shows "150".
 */
@Composable
fun NotificationBell(unreadCount: Int = 0, onClick: () -> Unit = LocalOnNotificationsClick.current) {
    IconButton(onClick = onClick) {
        if (unreadCount > 0) {
            BadgedBox(badge = { Badge { Text(unreadCount.toString()) } }) {
                Icon(
                    Icons.Outlined.Notifications,
                    contentDescription = stringResource(R.string.cd_notifications),
                    tint = Abior.textMuted,
                )
            }
        } else {
            Icon(
                Icons.Outlined.Notifications,
                contentDescription = stringResource(R.string.cd_notifications),
                tint = Abior.textMuted,
            )
        }
    }
}

/**
 * Self-contained bell that does the same single count fetch as AbiorTopBar, for places that do not
 * use the full bar.
 */
@Composable
fun NotificationBellAuto() {
    var count by remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) {
        try {
            val resp = withContext(Dispatchers.IO) { RetrofitClient.api.getNotificationCount() }
            if (resp.isSuccessful) {
                count = (resp.body()?.get("count") as? Number)?.toInt() ?: 0
            }
        } catch (_: Exception) {}
    }
    // No click handler is passed, so NotificationBell's default reads LocalOnNotificationsClick
    // here.
    NotificationBell(count)
}

/**
 * Search field — inline pill.
 *
 * Debounced search (>=2 chars, 300 ms) backed by SearchResponseDto, rendered as a
 * Popup overlay (focusable=false so it never steals focus mid-typing).
 */
@Composable
fun RowScope.AbiorSearchBar() {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<SearchResultDto>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    // Both locals are read during composition and captured by the result row click lambdas further
    // down.
    val onResultClick = LocalOnSearchResultClick.current
    val focusManager = LocalFocusManager.current

    // Debounced fetch — relaunch cancels the previous in-flight delay.
    LaunchedEffect(query) {
        // Queries shorter than two characters clear the results at once and skip the fetch. For
        // example, deleting down to "a" empties the list without waiting.
        if (query.length < 2) { results = emptyList(); return@LaunchedEffect }
        // Each query change restarts this effect and cancels the pending wait. Typing "abc"
        // quickly therefore sends only "abc", after 300 ms without further typing.
        delay(300)
        // Set only after the delay, so the popup's loading row appears only once a request is
        // actually being made.
        loading = true
        try {
            val resp = withContext(Dispatchers.IO) { RetrofitClient.api.search(query) }
            // A non-successful response keeps the previous results, while a thrown exception
            // clears them.
            if (resp.isSuccessful) results = resp.body()?.results ?: emptyList()
        } catch (_: Exception) { results = emptyList() }
        loading = false
    }

    // weight(1f) is why this function is a RowScope extension; it must be called inside a Row.
    Box(
        Modifier
            .weight(1f)
            .height(38.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Abior.bgElevated)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The focus state from onFocusChanged is one of the conditions that decide whether the
        // results popup is shown.
        BasicTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focused = it.isFocused },
            textStyle = TextStyle(color = Abior.textPrimary, fontSize = 14.sp),
            singleLine = true,
            cursorBrush = SolidColor(Abior.accentPrimary),
            decorationBox = { inner ->
                if (query.isEmpty()) {
                    // The placeholder is drawn only while the query is empty, placed before the
                    // inner field so the typed text draws over it.
                    Text(
                        stringResource(R.string.placeholder_search),
                        color = Abior.textPlaceholder,
                        fontSize = 14.sp,
                    )
                }
                inner()
            },
        )

        // The popup needs all three conditions: field focused, at least two characters, and either
        // a request in flight or some results. It disappears as soon as focus is lost.
        if (focused && query.length >= 2 && (loading || results.isNotEmpty())) {
            // Anchor the popup just under the search bar.
            Popup(
                alignment = Alignment.TopStart,
                offset = androidx.compose.ui.unit.IntOffset(0, 110),
                onDismissRequest = { focused = false },
                properties = PopupProperties(focusable = false),  // don't steal focus from text field
            ) {
                // Width stays between 280 and 360dp and height is capped at 320dp; longer lists
                // scroll inside the LazyColumn.
                Surface(
                    modifier = Modifier
                        .widthIn(min = 280.dp, max = 360.dp)
                        .heightIn(max = 320.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = Abior.bgElevated,
                    tonalElevation = 6.dp,
                ) {
                    LazyColumn {
                        // While loading, a single status row replaces the list, even if results
                        // from an earlier query are still held.
                        if (loading) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    Text("Buscando…", color = Abior.textMuted, fontSize = 13.sp)
                                }
                            }
                        } else if (results.isEmpty()) {
                            item {
                                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                    Text("Sin resultados", color = Abior.textMuted, fontSize = 13.sp)
                                }
                            }
                        } else {
                            // One row per result, looked up by index into the current list.
                            items(results.size) { idx ->
                                val r = results[idx]
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The handler runs first with type and id. Then the
                                            // query is cleared, which restarts the effect through
                                            // its short-query path. The results are emptied and
                                            // focus is dropped, so the popup closes.
                                            onResultClick(r.type, r.id)
                                            query = ""
                                            results = emptyList()
                                            focusManager.clearFocus()
                                        }
                                        .padding(horizontal = 14.dp, vertical = 10.dp)
                                ) {
                                    Column {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // Shows the type as a tag with its first character
                                            // uppercased, e.g. "user" becomes "User".
                                            Text(
                                                r.type.replaceFirstChar { it.uppercase() },
                                                modifier = Modifier
                                                    .background(
                                                        Abior.accentPrimary.copy(alpha = 0.12f),
                                                        RoundedCornerShape(6.dp),
                                                    )
                                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                                color = Abior.accentPrimary,
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.SemiBold,
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            // The alias is limited to one line so each row keeps a
                                            // steady height next to the tag.
                                            Text(
                                                r.alias,
                                                color = Abior.textPrimary,
                                                fontSize = 14.sp,
                                                fontWeight = FontWeight.Medium,
                                                maxLines = 1,
                                            )
                                        }
                                        val snippet = r.snippet
                                        // The snippet line appears only when the snippet is
                                        // non-null and not blank, and is cut to two lines.
                                        if (!snippet.isNullOrBlank()) {
                                            Text(
                                                snippet,
                                                color = Abior.textMuted,
                                                fontSize = 12.sp,
                                                maxLines = 2,
                                                modifier = Modifier.padding(top = 2.dp),
                                            )
                                        }
                                    }
                                }
                                // A divider follows every result row, including the last one.
                                HorizontalDivider(color = Abior.borderDefault)
                            }
                        }
                    }
                }
            }
        }
    }
}
