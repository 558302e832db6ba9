/*
 * Renders the account screen: a profile header filled by background requests, grouped setting
 * rows, a language picker, a biometric switch backed by TokenStore, and a logout button.
 * MiCuentaScreen holds the user name, email, initials and 2FA state. They start as placeholders
 * and are overwritten once by a single LaunchedEffect, while navigation goes through the callback
 * parameters. Most rows come from the private AccountRow helper. BiometricToggleRow reads and
 * writes tokenStore.biometricEnabled, and LanguageRow reads and sets AppCompatDelegate's per-app
 * locales. Logout and the biometric save run in coroutine scopes tied to the composition, so they
 * are cancelled if their composable leaves the screen.
 */
package art.abior.android.ui.account

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.EnhancedEncryption
import androidx.compose.material.icons.outlined.Fingerprint
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import androidx.core.os.LocaleListCompat
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import art.abior.android.util.UserDisplay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * tokenStore is required because it is passed both to BiometricToggleRow and to the logout call.
 * Every callback defaults to an empty lambda, so a caller can wire only the rows it handles and
 * the others still compile.
 */
@Composable
fun MiCuentaScreen(
    modifier: Modifier = Modifier,
    tokenStore: art.abior.android.data.local.TokenStore,
    onBack: () -> Unit = {},
    onLogout: () -> Unit = {},
    onEditProfile: () -> Unit = {},
    onNotificationPrefs: () -> Unit = {},
    onChangePassword: () -> Unit = {},
    onTwoFactor: () -> Unit = {},
    onCifradoE2EE: () -> Unit = {}
) {
    // Cargar datos reales del usuario desde la API y consultar estado 2FA
    var userName by remember { mutableStateOf("Usuario") }
    // The email line further down is only composed when this value is not blank, so the header
    // shows no second line until a successful profile response sets it.
    var userEmail by remember { mutableStateOf("") }
    // Placeholder shown inside the avatar circle until the profile request succeeds and replaces
    // it.
    var userInitials by remember { mutableStateOf("U") }
    // null mientras carga; true/false cuando responde el estado 2FA.
    var twofaEnabled by remember { mutableStateOf<Boolean?>(null) }
    // Keyed on Unit, so it runs once when the screen enters composition and is cancelled if it
    // leaves. The two requests run one after the other, each in its own try, so a failed or
    // throwing profile load does not stop the 2FA lookup.
    LaunchedEffect(Unit) {
        try {
            // withContext(Dispatchers.IO) moves the blocking call off the main thread. The state
            // writes below run back on the effect's own dispatcher after it returns.
            val response = withContext(Dispatchers.IO) {
                loadMiCuentaProfile()
            }
            // A non-successful response, like any caught exception, leaves the placeholder name,
            // email and initials untouched.
            if (response.isSuccessful) {
                val p = response.body()!!
                // The name is assigned first because the initials on the next lines are derived
                // from it rather than from the raw fields.
                userName = UserDisplay.displayName(p.nombre, p.apellidos, p.email)
                userEmail = p.email
                // When the name yields blank initials, the first character of the email is used.
                // For example, an email of "maria@x" gives "M".
                userInitials = UserDisplay.initials(userName).ifBlank { p.email.take(1).uppercase() }
            }
        } catch (e: Exception) {
        }
        try {
            // The 2FA status is requested only after the profile attempt has finished, whatever
            // its outcome.
            val statusResp = withContext(Dispatchers.IO) {
                load2faStatus()
            }
            // A successful response with enabled true gives true, and a false or missing body
            // gives false. A failed response or exception keeps null, which hides the trailing
            // label on the 2FA row.
            if (statusResp.isSuccessful) twofaEnabled = statusResp.body()?.enabled == true
        } catch (e: Exception) {
        }
    }

    // Scope para lanzar el logout como coroutine.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // The whole screen is one vertically scrolling column. Children align to the start unless they
    // override it, as the version text does with align(CenterHorizontally).
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Barra superior con back, titulo y campana
        AbiorTopBar(showLogo = false) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Volver",
                    tint = Abior.textPrimary,
                    modifier = Modifier.size(24.dp)
                )
            }
            // weight(1f) lets the title take the space the back button and the bell do not use,
            // keeping the bell at the far end.
            Text(
                text = "Mi cuenta",
                modifier = Modifier.weight(1f),
                color = Abior.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            NotificationBellAuto()
        }

        // Avatar + nombre + email
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // BottomEnd places the 32dp camera badge over the lower-right corner of the 100dp
            // avatar, because both are children of the same Box.
            Box(
                contentAlignment = Alignment.BottomEnd
            ) {
                // Avatar con iniciales — nombre real del usuario
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                        .background(Abior.accentPrimary),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = userInitials,
                        color = Color.White,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Boton camara
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(Abior.bgSurface),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.CameraAlt,
                        contentDescription = null,
                        tint = Abior.textPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            Text(
                text = userName,
                color = Abior.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            // The 4dp spacer sits inside the check together with the email text, so no gap is left
            // under the name when there is no email.
            if (userEmail.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = userEmail,
                    color = Abior.textMuted,
                    fontSize = 14.sp
                )
            }
        }

        // CUENTA
        SectionHeader("CUENTA")
        // iconBgColor serves twice in AccountRow: at full strength as the icon tint and at 15%
        // alpha as the tile behind it.
        AccountRow(
            icon = Icons.Outlined.PersonOutline,
            label = "Editar perfil",
            iconBgColor = Color(0xFF00BCD4),
            onClick = onEditProfile
        )
        AccountRow(
            icon = Icons.Outlined.Lock,
            label = "Cambiar contraseña",
            iconBgColor = Color(0xFFFF9800),
            onClick = onChangePassword
        )
        AccountRow(
            icon = Icons.Outlined.Email,
            label = "Email y verificación",
            iconBgColor = Color(0xFF2196F3)
        )

        Spacer(Modifier.height(8.dp))
        // PREFERENCIAS
        SectionHeader("PREFERENCIAS")
        AccountRow(
            icon = Icons.Outlined.Notifications,
            label = "Notificaciones push",
            iconBgColor = Color(0xFFE53935),
            onClick = onNotificationPrefs
        )
        // Toggle "Datos biométricos" controla tokenStore.biometricEnabled.
        BiometricToggleRow(tokenStore = tokenStore)
        // Fila de selección de idioma
        LanguageRow()

        Spacer(Modifier.height(8.dp))
        // SEGURIDAD
        SectionHeader("SEGURIDAD")
        AccountRow(
            icon = Icons.Outlined.Fingerprint,
            label = "Autenticacion biometrica",
            iconBgColor = Color(0xFFFF9800)
        )
        // The trailing text follows the tri-state twofaEnabled: true shows "Activa", false shows
        // "Inactiva", and null (still loading or failed) shows nothing.
        AccountRow(
            icon = Icons.Outlined.Shield,
            label = "Autenticacion 2FA",
            iconBgColor = Color(0xFF4CAF50),
            trailing = when (twofaEnabled) {
                true -> "Activa"
                false -> "Inactiva"
                null -> null
            },
            onClick = onTwoFactor
        )
        AccountRow(
            icon = Icons.Outlined.EnhancedEncryption,
            label = "Cifrado E2E del chat",
            iconBgColor = Color(0xFF673AB7),
            onClick = onCifradoE2EE
        )
        AccountRow(
            icon = Icons.Outlined.Devices,
            label = "Dispositivos activos",
            iconBgColor = Color(0xFF00BCD4),
            trailing = "1"
        )
        AccountRow(
            icon = Icons.Outlined.History,
            label = "Sesiones recientes",
            iconBgColor = Color(0xFF9C27B0)
        )
        AccountRow(
            icon = Icons.Outlined.AdminPanelSettings,
            label = "Roles y permisos",
            iconBgColor = Color(0xFFE91E63)
        )
        AccountRow(
            icon = Icons.Outlined.VpnKey,
            label = "Tokens de API",
            iconBgColor = Color(0xFF607D8B)
        )
        AccountRow(
            icon = Icons.Outlined.Security,
            label = "Politica de privacidad",
            iconBgColor = Color(0xFF795548)
        )

        Spacer(Modifier.height(8.dp))
        // SOPORTE
        SectionHeader("SOPORTE")
        AccountRow(
            icon = Icons.AutoMirrored.Outlined.HelpOutline,
            label = "Centro de ayuda",
            iconBgColor = Color(0xFF00BCD4)
        )
        AccountRow(
            icon = Icons.Outlined.BugReport,
            label = "Reportar un problema",
            iconBgColor = Color(0xFFFF9800)
        )
        AccountRow(
            icon = Icons.Outlined.Info,
            label = "Acerca de Abior",
            iconBgColor = Color(0xFF9E9E9E)
        )

        Spacer(Modifier.height(16.dp))

        // Boton Cerrar sesion
        Button(
            onClick = {
                // Cierre de sesion en una coroutine; onLogout se pasa al logout.
                scope.launch {
                    // onLogout is handed to clearSessionAndLogout instead of being called here, so
                    // this button does not navigate by itself.
                    clearSessionAndLogout(tokenStore, onLogout)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Abior.accentDanger
            ),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(
                "Cerrar sesion",
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp
            )
        }

        Spacer(Modifier.height(16.dp))

        // Version de la app
        Text(
            text = "Abior v1.9.365-test",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Abior.textPlaceholder,
            fontSize = 12.sp
        )

        Spacer(Modifier.height(24.dp))
    }
}

// --- Componentes privados ---

@Composable
private fun SectionHeader(title: String) {
    // Small bold muted caption with 1sp letter spacing, used above each group of rows. It adds no
    // divider of its own.
    Text(
        text = title,
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 12.dp),
        color = Abior.textMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

/**
 * Builds one settings row: a tinted icon tile, a label filling the free width, optional trailing
 * text and a chevron, followed by an indented divider. Passing a null onClick gives the same look
 * without click handling.
 */
@Composable
private fun AccountRow(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    iconBgColor: Color,
    trailing: String? = null,
    onClick: (() -> Unit)? = null
) {
    // then() adds clickable only when onClick is non-null. It comes before padding, so the touch
    // area and ripple also cover the 20dp and 12dp padding, not just the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) Modifier.clickable { onClick() }
                else Modifier
            )
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 40dp rounded tile uses the row color at 15% alpha behind a 20dp icon in the full
        // color, so each row keeps one hue.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(iconBgColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = iconBgColor,
                modifier = Modifier.size(20.dp)
            )
        }

        Spacer(Modifier.width(14.dp))

        // weight(1f) makes the label absorb the spare width, which pushes the trailing text and
        // chevron to the end edge.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Abior.textPrimary,
            fontSize = 16.sp
        )

        // Trailing text is shown in the accent color with a 4dp gap before the chevron. A null
        // value removes both the text and the gap.
        if (trailing != null) {
            Text(
                text = trailing,
                color = Abior.accentPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.width(4.dp))
        }

        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = Abior.textMuted,
            modifier = Modifier.size(20.dp)
        )
    }

    // The start inset of 74dp is 20 padding + 40 tile + 14 spacer, so the divider begins under the
    // label. The 20dp end inset matches the row's right padding.
    HorizontalDivider(
        modifier = Modifier.padding(start = 74.dp, end = 20.dp),
        color = Abior.borderDefault
    )
}

/**
 * A switch row whose state lives only in this composable and is not saved anywhere. remember has
 * no key, so defaultOn is read only on first composition and later changes to it do not reset the
 * switch.
 */
@Composable
private fun ToggleRow(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String,
    iconBgColor: Color,
    defaultOn: Boolean = false
) {
    var checked by remember { mutableStateOf(defaultOn) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(iconBgColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = iconBgColor,
                modifier = Modifier.size(20.dp)
            )
        }

        Spacer(Modifier.width(14.dp))

        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Abior.textPrimary,
            fontSize = 16.sp
        )

        // The switch writes straight into the local state, so the change is visual only and is
        // lost when the row leaves composition.
        Switch(
            checked = checked,
            onCheckedChange = { checked = it },
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Abior.accentPrimary,
                uncheckedThumbColor = Abior.textMuted,
                uncheckedTrackColor = Abior.bgSurface
            )
        )
    }

    HorizontalDivider(
        modifier = Modifier.padding(start = 74.dp, end = 20.dp),
        color = Abior.borderDefault
    )
}

/**
 * Toggle de datos biométricos.
 * Persiste la elección en [art.abior.android.data.local.TokenStore.biometricEnabled].
 *
 * Si el dispositivo no soporta biométricos (sin lector, no enrolado, sin
 * hardware) la fila se deshabilita visualmente y muestra "No disponible"
 * en la subtitle.
 */
@Composable
private fun BiometricToggleRow(
    tokenStore: art.abior.android.data.local.TokenStore
) {
    // The switch position follows this flow, not local state. The initial false means the switch
    // shows off until the store emits its first value.
    val enabled by tokenStore.biometricEnabled
        .collectAsState(initial = false)
    val context = androidx.compose.ui.platform.LocalContext.current
    // Scope for the save coroutine. It is bound to this row, so a pending save is cancelled if the
    // row leaves composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    val iconBgColor = Color(0xFFFF9800)

    // Comprobar capacidad del dispositivo una sola vez al mostrar la fila.
    val canAuthenticate = remember {
        // Either a strong or a weak biometric counts. Any result other than BIOMETRIC_SUCCESS
        // counts as unavailable. remember has no key, so the check runs once while the row stays
        // composed.
        val mgr = androidx.biometric.BiometricManager.from(context)
        mgr.canAuthenticate(
            androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG or
                androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(iconBgColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.Fingerprint,
                contentDescription = null,
                tint = iconBgColor,
                modifier = Modifier.size(20.dp)
            )
        }

        Spacer(Modifier.width(14.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Datos biométricos",
                color = Abior.textPrimary,
                fontSize = 16.sp
            )
            // The subtitle is added only when the check failed. The label above keeps the same
            // position either way.
            if (!canAuthenticate) {
                Text(
                    text = "No disponible en este dispositivo",
                    color = Abior.textMuted,
                    fontSize = 11.sp
                )
            }
        }

        // onCheckedChange never sets checked itself, so the switch moves only after
        // tokenStore.biometricEnabled emits a new value. enabled = canAuthenticate greys the
        // switch out on devices that failed the check.
        Switch(
            checked = enabled,
            onCheckedChange = { newValue ->
                if (!canAuthenticate && newValue) {
                    // Avisar antes de activar algo que el dispositivo no soporta
                    android.widget.Toast.makeText(
                        context,
                        "Tu dispositivo no soporta biométricos",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    // Returning early skips the save, so the stored value and the switch position
                    // stay as they were.
                    return@Switch
                }
                // Persistir inmediatamente.
                scope.launch {
                    // The new value is passed to biometricToggleSave in a coroutine so the tap
                    // handler itself does not wait on the store.
                    biometricToggleSave(tokenStore, newValue)
                }
            },
            enabled = canAuthenticate,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Abior.accentPrimary,
                uncheckedThumbColor = Abior.textMuted,
                uncheckedTrackColor = Abior.bgSurface
            )
        )
    }
    // Same 74dp inset as AccountRow's divider, so this custom row lines up with the rows around
    // it.
    HorizontalDivider(
        modifier = Modifier.padding(start = 74.dp, end = 20.dp),
        color = Abior.borderDefault
    )
}

/** Idiomas soportados por la app. */
private val LANGUAGES = listOf("es" to "Español", "en" to "English")

/**
 * Shows the current language as the trailing text of an ordinary AccountRow, and opens a dialog
 * listing LANGUAGES when the row is tapped.
 */
@Composable
private fun LanguageRow() {
    // Local flag that is set by tapping the row and cleared by dismissing the dialog or picking a
    // language.
    var showPicker by remember { mutableStateOf(false) }
    // AppCompatDelegate mantiene la locale por-app (no global del SO).
    // Si esta vacía (default), tratamos como español.
    val currentLocale = AppCompatDelegate.getApplicationLocales()
        .toLanguageTags()
        .ifEmpty { "es" }
    // Matching is by prefix on the joined tag string. For example, "en-US" gives English, and with
    // several locales "en-US,es" the first tag decides, so it also gives English. A tag like
    // "fr-FR" matches nothing and falls back to the Español label.
    val currentName = LANGUAGES.find { currentLocale.startsWith(it.first) }?.second ?: "Español"

    AccountRow(
        icon = Icons.Outlined.Language,
        label = "Idioma",
        iconBgColor = Color(0xFF00BCD4),
        trailing = currentName,
        onClick = { showPicker = true }
    )

    if (showPicker) {
        // The confirm button and title are empty lambdas, so the dialog closes only through
        // onDismissRequest or by tapping a language.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {},
            title = {},
            text = {
                Column {
                    // selected uses the same prefix test as the trailing label, so the highlighted
                    // entry always matches the row text. An unmatched locale highlights no entry.
                    LANGUAGES.forEach { (code, name) ->
                        val selected = currentLocale.startsWith(code)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (selected) Abior.accentPrimary.copy(alpha = 0.1f) else Color.Transparent)
                                .clickable {
                                    // Sets a one-entry locale list with the bare code, for example
                                    // "en", which then replaces any region-specific tags that were
                                    // stored before. showPicker is cleared right after.
                                    AppCompatDelegate.setApplicationLocales(
                                        LocaleListCompat.forLanguageTags(code)
                                    )
                                    showPicker = false
                                }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                name,
                                color = if (selected) Abior.accentPrimary else Abior.textPrimary,
                                fontSize = 16.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.weight(1f)
                            )
                            // The check icon is added only on the selected entry, next to its bold
                            // accent-colored name.
                            if (selected) {
                                Icon(
                                    Icons.Outlined.Check,
                                    contentDescription = null,
                                    tint = Abior.accentPrimary,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        }
                    }
                }
            },
            containerColor = Abior.bgElevated
        )
    }
}
