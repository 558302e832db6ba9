/*
 * Exercises the Mi cuenta area with a fresh user for each test. The rule's setup block registers
 * that user through ApiClient and signs in through AuthRepository. Each test reaches a screen with
 * openAccount. It acts through Compose test nodes and then polls with app.until until the expected
 * state appears, checking Backend records, the latest toast or TokenStore's flows. me() reads the
 * user's stored record back by email every time, so its checks see what the screens changed.
 */
package art.abior.android

import android.app.Application
import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.repository.AuthRepository
import art.abior.android.service.AbiorNotificationService
import art.abior.stubs.obj
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowToast

/** Mi cuenta's jobs, each on a user of its own signed in through the app's AuthRepository. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class AccountTest {
    /**
     * The random UUID gives each test instance its own address, so register never meets a user
     * left by an earlier test.
     */
    private val email = "cuenta-${UUID.randomUUID()}@abior.test"
    /**
     * One value serves three places: the rule's login, the 2FA password step and the corrected
     * current-password field.
     */
    private val password = "Clave#Cuenta-3917"
    /**
     * A getter, so each use asks ApplicationProvider again instead of keeping a reference taken at
     * construction.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * signedIn = false keeps the rule from signing a user in. The block gets the rule's TokenStore
     * and signs this file's user in through the repository. getOrThrow turns a failed login into a
     * setup failure, instead of leaving the app on the login screen.
     */
    @get:Rule val app = AbiorAppRule(signedIn = false) { tokenStore ->
        ApiClient.api.register(mapOf("nombre" to "Cora", "apellidos" to "Cuenta", "email" to email, "password" to password))
        AuthRepository(tokenStore).login(email, password).getOrThrow()
    }

    /**
     * Read on every call, never cached, so twofa_enabled and id reflect the backend after each UI
     * action. first throws if registration stored no user with this email.
     */
    private fun me() = Backend.records("users").first { it.get("email").asString == email }

    /**
     * With row left null, only Mi cuenta itself is opened, as the biometric and logout tests need.
     */
    private fun openAccount(row: String? = null) {
        app.openDrawer()
        app.compose.onNodeWithText("Mi cuenta").performScrollTo().performClick()
        // Waiting for "Cerrar sesion" proves Mi cuenta has rendered before a row is looked up.
        app.waitFor("Cerrar sesion")
        // The row is scrolled into view first, because on the 320x800 dp configuration the lower
        // rows can start off screen.
        if (row != null) app.waitFor(row).performScrollTo().performClick()
    }

    /**
     * Requiring hasClickAction picks the button over a label with the same text. For example,
     * "Cambiar contraseña" is both the row that opens the screen and the screen's submit button.
     */
    private fun tap(text: String) {
        val node = app.compose.onNode(hasText(text) and hasClickAction())
        // performScrollTo throws when the node has no scrollable ancestor; runCatching drops that
        // failure so the click still runs.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    @Test
    fun changePasswordRefusesAWrongCurrentPasswordThenKeepsTheSession() {
        // The wrong current password comes first, so the error path is checked before the
        // successful change.
        openAccount("Cambiar contraseña")
        app.type("Contraseña actual", "no-es-la-clave")
        app.type("Nueva contraseña", "Otra#Clave-5820")
        app.type("Confirmar nueva contraseña", "Otra#Clave-5820")
        tap("Cambiar contraseña")
        app.waitFor("La contraseña actual no es correcta.")
        // The field is found by its label text plus its click action. Its text is replaced, and
        // the two new-password fields keep what was typed.
        app.compose.onNode(hasText("Contraseña actual") and hasClickAction()).performTextReplacement(password)
        tap("Cambiar contraseña")
        app.until { ShadowToast.getTextOfLatestToast() == "Contraseña actualizada y otras sesiones cerradas" }
        // Other sessions were closed; this one goes on with the tokens the change returned, so
        // Mi cuenta, shown again, loads the profile (the drawer's header, not scrolled, shows it too).
        val shown = hasText(email) and hasAnyAncestor(hasScrollAction())
        // until keeps polling until at least one email node inside a scrollable container exists.
        app.until { app.compose.onAllNodes(shown).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Turns 2FA on or off from its screen: the password step, then the code sent by mail as [code] gives it. */
    private fun switchTwoFactor(code: () -> String) {
        // onNode fails when more than one toggleable exists, so the switch must be the only one on
        // the 2FA screen. The same sequence serves both switching on and switching off.
        app.compose.onNode(isToggleable()).performClick()
        app.type("Password", password)
        tap("Enviar codigo")
        app.waitFor("Ingresa el codigo")
        // code() is called only after "Ingresa el codigo" has appeared, so a code read from the
        // server is read after "Enviar codigo" ran. The first text field of that step takes it.
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(code())
        tap("Confirmar")
    }

    @Test
    fun twoFactorIsSetUpAndDisabledWithItsCode() {
        openAccount("Autenticacion 2FA")
        app.waitFor("2FA esta inactiva")
        // The code is read from the test server; !! fails the test if none was issued for this
        // email.
        switchTwoFactor { Backend.server.twoFactorCode(email)!! }
        app.waitFor("2FA esta activa")
        assertEquals(true, me().get("twofa_enabled").asBoolean)
        // The fixed wrong code is expected to come back as invalid_code with the code step still
        // open. The next lines then enter the server's real code into the same field.
        switchTwoFactor { "000000" }
        app.waitFor("invalid_code")
        app.compose.onAllNodes(hasSetTextAction()).onFirst()
            .performTextReplacement(Backend.server.twoFactorCode(email)!!)
        tap("Confirmar")
        app.waitFor("2FA esta inactiva")
        assertEquals(false, me().get("twofa_enabled").asBoolean)
    }

    @Test
    fun trustedDeviceIsRevoked() {
        // Changed under the server's lock so the edit does not run at the same time as a request
        // the server is handling.
        synchronized(Backend.server.lock) { me().addProperty("twofa_enabled", true) }
        Backend.add("auth/trusted-devices", obj("user" to me().get("id").asString, "device_id" to "tableta-1",
            "device_name" to "Tableta de prueba", "expires_at" to "2099-01-01T00:00:00Z"))
        openAccount("Autenticacion 2FA")
        app.waitFor("Tableta de prueba")
        // The last button beside the device's name is its own revoke button.
        app.compose.onAllNodes(hasClickAction() and !isToggleable() and hasAnySibling(hasText("Tableta de prueba"))).onLast().performClick()
        app.until { ShadowToast.getTextOfLatestToast() == "Dispositivo revocado" }
        // Filtering by this user's id ignores other users' devices. The empty list proves the
        // revoke removed the record.
        assertEquals(emptyList<Any>(), Backend.records("auth/trusted-devices").filter { it.get("user").asString == me().get("id").asString })
    }

    @Test
    fun desactivarTodasTurnsEveryNotificationOff() {
        openAccount("Notificaciones push")
        app.waitFor("Desactivar todas")
        // onFirst takes the first toggleable in tree order; the test relies on that being
        // "Desactivar todas".
        app.compose.onAllNodes(isToggleable()).onFirst().performClick()
        // Polls until a preference record belonging to this user has desactivar_todas set.
        app.until {
            Backend.records("utils/preferencias-notificacion")
                .any { it.get("usuario").asString == me().get("id").asString && it.get("desactivar_todas").asBoolean }
        }
    }

    @Test
    fun biometricToggleIsSaved() {
        // The shadowed BiometricManager reports that authentication is possible, and this is set
        // before Mi cuenta opens.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        openAccount()
        // No row is opened, so the only toggleable on Mi cuenta itself is the one clicked.
        app.compose.onNode(isToggleable()).performScrollTo().performClick()
        // A new TokenStore on the same context reads the persisted flag, not the screen's state,
        // so this passes only once the value was saved.
        app.until { runBlocking { TokenStore(context).biometricEnabled.first() } }
    }

    @Test
    fun gafetesListOnlyTheUsersOwn() {
        // other is the seed user's id. Its gafete on a second entidad must not appear in this
        // user's list.
        val other = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        val mine = Backend.add("entidades", obj("alias" to "Taller de Cora")).get("id").asString
        val theirs = Backend.add("entidades", obj("alias" to "Taller ajeno")).get("id").asString
        Backend.add("perms/gafetes", obj("user" to me().get("id").asString, "entidad" to mine, "rol" to "admin", "activo" to true))
        Backend.add("perms/gafetes", obj("user" to other, "entidad" to theirs, "rol" to "owner", "activo" to true))
        app.openDrawer()
        app.compose.onNodeWithText("Gafetes").performScrollTo().performClick()
        app.waitFor("Taller de Cora")
        // "1 gafetes" confirms the count covers only the own gafete.
        app.waitFor("1 gafetes")
        assertEquals(0, app.compose.onAllNodesWithText("Taller ajeno").fetchSemanticsNodes().size)
    }

    @Test
    fun logoutLeadsToLoginAndStopsThePushService() {
        openAccount()
        app.compose.onNode(hasText("Cerrar sesion") and hasClickAction()).performScrollTo().performClick()
        app.waitFor("Entrar")
        // nextStoppedService returns the intent of the next stopService call recorded by the
        // shadow application. component!! fails if that intent names no component.
        assertEquals(AbiorNotificationService::class.java.name, shadowOf(context as Application).nextStoppedService.component!!.className)
        // A new TokenStore must report the session as gone after logout.
        assertFalse(runBlocking { TokenStore(context).isLoggedIn().first() })
    }
}
