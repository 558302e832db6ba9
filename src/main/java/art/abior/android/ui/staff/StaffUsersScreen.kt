/*
 * Shows the list of staff users and, for superusers only, lets them remove staff access or promote
 * a registered user through a search dialog. The list loads in a LaunchedEffect keyed on
 * refreshTrigger. The first load sends no cache hint, and every later load sends "no-cache". A
 * successful remove or promote increments that counter, which makes the effect run again and fetch
 * the list fresh. The actioning state holds the email of the one row whose removal is in progress.
 * AddStaffDialog keeps its own search and promotion state and reports back only through its
 * callbacks. Server errors are turned into toast text by parseError.
 */
package art.abior.android.ui.staff

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.PaginatedResponse
import art.abior.android.data.model.StaffUserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.api.ApiClient
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import art.abior.android.util.UserDisplay
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// ── Top-level helpers ────────────────────────────────────────────────

private suspend fun fetchStaffUsers(api: AbiorApi, cc: String?): Response<PaginatedResponse<StaffUserDto>> =
    api.getStaffUsers(cc)

/**
 * Targets the user by numeric id, while the promote call below identifies the user by email.
 */
private suspend fun removeStaffCall(api: AbiorApi, u: StaffUserDto): Response<StaffUserDto> =
    api.removeStaff(u.id)

/**
 * Reads the state's current value when called and trims surrounding whitespace before the request,
 * so "  ana " is sent as "ana".
 */
private suspend fun searchStaffCandidatesCall(
    api: AbiorApi,
    query: MutableState<String>,
): Response<List<StaffUserDto>> = api.searchStaffCandidates(query.value.trim())

/**
 * The request body is a single-entry map, {"email": dto.email}. The server finds the user by email
 * alone.
 */
private suspend fun promoteStaffCall(api: AbiorApi, dto: StaffUserDto): Response<StaffUserDto> =
    api.promoteStaff(mapOf("email" to dto.email))

// ── State-mutation helpers (suspend) ─────────────────────────────────

private suspend fun removeStaffAndReport(
    api: AbiorApi,
    u: StaffUserDto,
    context: Context,
    refreshKey: MutableIntState,
    actioning: MutableState<String?>,
) {
    // Runs the removal off the main thread. On success it shows a toast and increments refreshKey,
    // so any effect keyed on that value reloads. On a non-2xx response it shows the parsed server
    // detail, or for example "HTTP 403" when the body is empty.
    try {
        val resp = withContext(Dispatchers.IO) { removeStaffCall(api, u) }
        if (resp.isSuccessful) {
            toast(context, "Acceso staff retirado a ${u.email}")
            refreshKey.intValue += 1
        } else {
            // errorBody() may be null. parseError also returns null for blank text, so both cases
            // fall through to the status-code message.
            toast(context, parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}")
        }
    } catch (e: Exception) {
        toast(context, e.message ?: "Error al quitar staff")
    } finally {
        // Clearing actioning in finally means the row's spinner goes away and other removals are
        // allowed again, whether the call succeeded, failed or threw.
        actioning.value = null
    }
}

/**
 * Has the same shape as removeStaffAndReport, but reports through callbacks instead of toasting
 * directly. onPromoted receives the promoted email. onError receives the parsed detail, the status
 * code text or the exception message, and promoting is cleared in finally.
 */
private suspend fun promoteAndReport(
    api: AbiorApi,
    dto: StaffUserDto,
    onPromoted: (String) -> Unit,
    onError: (String) -> Unit,
    promoting: MutableState<String?>,
) {
    try {
        val resp = withContext(Dispatchers.IO) { promoteStaffCall(api, dto) }
        if (resp.isSuccessful) onPromoted(dto.email)
        else onError(parseError(resp.errorBody()?.string()) ?: "HTTP ${resp.code()}")
    } catch (e: Exception) {
        onError(e.message ?: "Error al promover")
    } finally {
        promoting.value = null
    }
}

/**
 * Pantalla de gestión de usuarios staff. Lista de staff; los superusuarios
 * pueden promover usuarios y quitar acceso.
 */
@Composable
fun StaffUsersScreen(
    isSuperuser: Boolean,
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
) {
    // The context is captured once per composition and used only to show toasts from the
    // coroutines below.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same ApiClient.api reference across recompositions of this screen.
    val api = remember { ApiClient.api }

    var staff by remember { mutableStateOf<List<StaffUserDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // Acts only as a reload counter: its value matters for the cache decision (0 versus greater
    // than 0) and for re-keying the effect.
    var refreshTrigger by remember { mutableIntStateOf(0) }

    // Estado del diálogo de alta y de la acción en curso sobre una fila
    var addDialogOpen by remember { mutableStateOf(false) }
    // Holds the email of the user whose removal request is in flight, or null when none is. Each
    // row compares this with its own email to decide whether to show a spinner.
    var actioning by remember { mutableStateOf<String?>(null) }

    // Runs on first composition with refreshTrigger at 0, then again each time the counter
    // changes. A change cancels any run still in progress and starts a new one.
    LaunchedEffect(refreshTrigger) {
        // Setting isLoading on every run makes the when block below swap the existing list for the
        // spinner during each refresh, not only on the first load.
        isLoading = true
        try {
            // Tras un refresco el listado se pide sin caché.
            val cc = if (refreshTrigger > 0) "no-cache" else null
            // The network call runs on the IO dispatcher. Assignments to Compose state after it
            // return on the effect's own context.
            val res = withContext(Dispatchers.IO) {
                api.getStaffUsers(cc)
            }
            if (res.isSuccessful) {
                // A successful response with a null body or null results becomes an empty list,
                // which shows the empty-state message. On failure, staff keeps whatever list it
                // held before.
                staff = res.body()?.results ?: emptyList()
            } else {
                toast(context, "Error al cargar staff: HTTP ${res.code()}")
            }
        } catch (e: Exception) {
            toast(context, e.message ?: "Error al cargar staff")
        } finally {
            // isLoading is reset in finally, so a thrown exception also clears the spinner,
            // leaving either the old list or the empty message.
            isLoading = false
        }
    }

    // A Box is the root so the floating action button can overlay the Column at BottomEnd.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            AbiorTopBar(
                showLogo = false,
                onLogoClick = onLogoClick,
                content = {
                    IconButton(onClick = onBack) {
                        // Applies let to the ArrowBack vector only to pass it into the Icon call.
                        androidx.compose.material.icons.Icons.Filled.ArrowBack
                            .let {
                                androidx.compose.material3.Icon(it, contentDescription = "Atrás", tint = Abior.textSecondary)
                            }
                    }
                    androidx.compose.material3.Icon(
                        imageVector = androidx.compose.material.icons.Icons.Outlined.AdminPanelSettings,
                        contentDescription = null,
                        tint = Abior.accentPrimary,
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    androidx.compose.material3.Text(
                        text = "Usuarios staff",
                        color = Abior.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    NotificationBellAuto()
                },
            )

        // Subtitle
        androidx.compose.material3.Text(
            text = if (isSuperuser) {
                "Como superusuario puedes promover por email y quitar acceso."
            } else {
                "Solo los superusuarios pueden modificar."
            },
            color = Abior.textMuted,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )

        // The branch order matters: loading is checked first, so an empty list shows "Aun no hay
        // usuarios staff." only after a load has finished.
        when {
            isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = Abior.accentPrimary) }

            // This branch is also what shows after a failed first load, because staff is still the
            // initial empty list.
            staff.isEmpty() -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                androidx.compose.material3.Text(
                    "Aun no hay usuarios staff.",
                    color = Abior.textMuted,
                    fontSize = 14.sp,
                )
            }

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            ) {
                // Keying rows by id keeps each row's identity stable when the list is replaced
                // after a reload.
                items(staff, key = { it.id }) { user ->
                    StaffUserRow(
                        u = user,
                        // Los superusuarios no se pueden quitar desde aquí.
                        canRemove = isSuperuser && !user.isSuperuser,
                        actioning = actioning == user.email,
                        onRemove = {
                            if (actioning != null) return@StaffUserRow
                            actioning = user.email
                            scope.launch {
                                // Together with the actioning guard just above, this makes
                                // removals one at a time. A tap on any other row returns early
                                // until finally clears actioning.
                                try {
                                    val r = withContext(Dispatchers.IO) { api.removeStaff(user.id) }
                                    if (r.isSuccessful) {
                                        toast(context, "${user.email} ya no es staff")
                                        // Incrementing the counter re-keys the LaunchedEffect
                                        // above, so the list reloads with "no-cache".
                                        refreshTrigger++
                                    } else {
                                        // When the error body yields nothing, this path shows a
                                        // fixed message, not the HTTP code used by
                                        // removeStaffAndReport.
                                        toast(context, parseError(r.errorBody()?.string()) ?: "Error al quitar staff")
                                    }
                                } catch (e: Exception) {
                                    toast(context, e.message ?: "Error al quitar staff")
                                } finally {
                                    actioning = null
                                }
                            }
                        },
                    )
                }
            }
        }
        }

        // The add button exists only for superusers. Non-superusers also get a subtitle saying
        // they cannot make changes.
        if (isSuperuser) {
            androidx.compose.material3.FloatingActionButton(
                onClick = { addDialogOpen = true },
                containerColor = Abior.accentPrimary,
                contentColor = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
            ) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Filled.Add,
                    contentDescription = "Promover a staff",
                )
            }
        }
    }

    // Both flags are checked, so the dialog stays closed even if addDialogOpen were somehow set
    // without superuser rights.
    if (addDialogOpen && isSuperuser) {
        AddStaffDialog(
            onDismiss = { addDialogOpen = false },
            onPromoted = { email ->
                addDialogOpen = false
                toast(context, "$email promovido a staff")
                refreshTrigger++
            },
            onError = { msg -> toast(context, msg) },
        )
    }
}

/**
 * Uses LENGTH_LONG for every message, including success confirmations.
 */
private fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

/**
 * Draws one staff entry: display name, email and role chips on the left, and the remove control on
 * the right only when canRemove is true. While actioning is true, the remove button is replaced by
 * a small spinner, so it cannot be tapped twice.
 */
@Composable
private fun StaffUserRow(
    u: StaffUserDto,
    canRemove: Boolean,
    actioning: Boolean,
    onRemove: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Abior.bgElevated,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = UserDisplay.displayName(u.nombre, u.apellidos, u.email),
                    color = Abior.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(u.email, color = Abior.textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each row shows exactly one role chip: "Superuser" in the accent colour or
                    // "Staff" in the muted colour.
                    if (u.isSuperuser) {
                        Chip(label = "Superuser", color = Abior.accentPrimary)
                    } else {
                        Chip(label = "Staff", color = Abior.textMuted)
                    }
                    // "Inactivo" is shown in addition to the role chip, so an inactive staff user
                    // carries two chips.
                    if (!u.isActive) {
                        Chip(label = "Inactivo", color = Color(0xFFE53935))
                    }
                }
            }
            if (canRemove) {
                if (actioning) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Abior.accentPrimary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    IconButton(onClick = onRemove) {
                        Icon(
                            imageVector = androidx.compose.material.icons.Icons.Outlined.RemoveCircleOutline,
                            contentDescription = "Quitar staff",
                            tint = Color(0xFFFF6B75),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills the badge background with the label colour at 18% alpha and draws the text in the full
 * colour, so one colour argument styles both.
 */
@Composable
private fun Chip(label: String, color: Color) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = color.copy(alpha = 0.18f),
    ) {
        Text(
            text = label,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}

/**
 * Searches users by email or name and promotes one of them. Its query, results, searching flag and
 * promotingEmail live only while the dialog is shown. The parent learns the outcome only through
 * onPromoted or onError, and onDismiss is the only way this composable asks to close.
 */
@Composable
private fun AddStaffDialog(
    onDismiss: () -> Unit,
    onPromoted: (String) -> Unit,
    onError: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val api = remember { ApiClient.api }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<StaffUserDto>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    // Holds the email of the candidate whose promotion is in flight, so only that row shows a
    // spinner.
    var promotingEmail by remember { mutableStateOf<String?>(null) }

    // Debounce de la búsqueda (250 ms).
    LaunchedEffect(query) {
        // Queries shorter than two characters after trimming clear the results without a request.
        // For example, " a " trims to "a", which has length 1.
        if (query.trim().length < 2) {
            results = emptyList()
            return@LaunchedEffect
        }
        // Each keystroke changes query, which restarts this effect and cancels the pending delay.
        // A request is sent only after typing pauses for 250 ms.
        delay(250)
        searching = true
        try {
            // Sends query as held in state. The length check above was done on the trimmed copy.
            val res = withContext(Dispatchers.IO) { api.searchStaffCandidates(query) }
            // A non-2xx response and a null body both become an empty list. With a query of two or
            // more characters, that shows "Sin resultados.".
            results = if (res.isSuccessful) res.body() ?: emptyList() else emptyList()
        } catch (_: Exception) {
            results = emptyList()
        } finally {
            // finally also runs when a new keystroke cancels this run mid-request. searching then
            // drops to false until the next run passes its delay.
            searching = false
        }
    }

    // The only button, "Cerrar", calls onDismiss, the same as tapping outside the dialog. There is
    // no separate confirm action, because promotion happens per candidate row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Cerrar") }
        },
        title = {
            Text("Promover a staff", color = Abior.textPrimary)
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "Busca por email o nombre. El usuario debe estar registrado.",
                    color = Abior.textMuted,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Abior.bgSurface)
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = androidx.compose.material.icons.Icons.Filled.Search,
                            contentDescription = null,
                            tint = Abior.textMuted,
                            modifier = Modifier.size(16.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            singleLine = true,
                            textStyle = TextStyle(color = Abior.textPrimary, fontSize = 14.sp),
                            cursorBrush = SolidColor(Abior.accentPrimary),
                            modifier = Modifier.weight(1f),
                            decorationBox = { inner ->
                                if (query.isEmpty()) {
                                    Text(
                                        "email@dominio.com",
                                        color = Abior.textPlaceholder,
                                        fontSize = 14.sp,
                                    )
                                }
                                inner()
                            },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Resultados de la búsqueda con acción Promover.
                when {
                    // While a search is running, its status text replaces the whole results list.
                    searching -> Text("Buscando...", color = Abior.textMuted, fontSize = 12.sp)
                    // This branch needs the two-character threshold. Without it, a short or empty
                    // query with no results would also show "Sin resultados.".
                    query.trim().length >= 2 && results.isEmpty() ->
                        Text("Sin resultados.", color = Abior.textMuted, fontSize = 12.sp)
                    else -> Column(
                        modifier = Modifier
                            .heightIn(max = 280.dp)
                            .verticalScroll(rememberScrollState()),
                    ) {
                        // The list is capped at 280 dp of height and scrolls vertically.
                        results.forEach { candidate ->
                            CandidateRow(
                                c = candidate,
                                promoting = promotingEmail == candidate.email,
                                onPromote = {
                                    promotingEmail = candidate.email
                                    scope.launch {
                                        // On success the parent's onPromoted closes the dialog and
                                        // reloads the staff list. On failure the dialog stays
                                        // open, and onError shows a toast.
                                        try {
                                            val r = withContext(Dispatchers.IO) {
                                                api.promoteStaff(
                                                    mapOf("email" to candidate.email),
                                                )
                                            }
                                            if (r.isSuccessful) {
                                                onPromoted(candidate.email)
                                            } else {
                                                // Falls back to a fixed message when parseError
                                                // finds no usable text in the error body.
                                                onError(parseError(r.errorBody()?.string()) ?: "Error al promover")
                                            }
                                        } catch (e: Exception) {
                                            onError(e.message ?: "Error al promover")
                                        } finally {
                                            // Resets the row spinner whatever the outcome of the
                                            // request.
                                            promotingEmail = null
                                        }
                                    }
                                },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                    }
                }
            }
        },
    )
}

/**
 * Shows one search result. The row is clickable only when the candidate is not already staff. Its
 * right side shows one of three states: an "Ya es staff" chip, a spinner while this candidate is
 * being promoted, or a "Promover" label.
 */
@Composable
private fun CandidateRow(
    c: StaffUserDto,
    promoting: Boolean,
    onPromote: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = Abior.bgSurface,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .clickable(enabled = !c.isStaff) { onPromote() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = UserDisplay.displayName(c.nombre, c.apellidos, c.email),
                    color = Abior.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(c.email, color = Abior.textMuted, fontSize = 11.sp)
            }
            // The isStaff check comes first, so an existing staff member always shows the chip,
            // even if promoting were true.
            if (c.isStaff) {
                Chip(label = "Ya es staff", color = Abior.textMuted)
            } else if (promoting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Abior.accentPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    "Promover",
                    color = Abior.accentPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/** Extrae `detail` del body de error JSON o devuelve el string crudo (máx. 200 caracteres). */
private fun parseError(raw: String?): String? {
    // Returning null for a null or blank body lets callers use their own fallback, such as "HTTP
    // 500".
    if (raw.isNullOrBlank()) return null
    return try {
        // For {"detail":"No encontrado"} this returns "No encontrado". For a JSON object without
        // detail, optString returns "", so the raw text is used instead, cut to its first 200
        // characters.
        JSONObject(raw).optString("detail").takeIf { it.isNotBlank() } ?: raw.take(200)
    } catch (_: Throwable) {
        // Text that is not a JSON object, such as an HTML error page or a JSON array, makes the
        // JSONObject constructor throw, and the first 200 characters of the raw text are returned.
        raw.take(200)
    }
}
