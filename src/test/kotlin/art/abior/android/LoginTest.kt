/*
 * Checks sign-in from the login form: the seeded user reaches the main screen ("Favoritos"), and a
 * wrong password shows the refusal message. A second class registers a fresh user with two-step
 * verification on, then signs in through the code step. logIn fills both fields by label and
 * presses Entrar, and a test passes once the expected text appears.
 */
package art.abior.android

import androidx.compose.ui.test.performClick
import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TwoFactorSetupRequest
import art.abior.android.data.model.TwoFactorVerifySetupRequest
import art.abior.android.data.repository.AuthRepository
import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = AbiorAppRule(signedIn = false)

    private fun logIn(email: String, password: String) {
        app.type("Correo electrónico", email)
        app.type("Contraseña", password)
        app.waitFor("Entrar").performClick()
    }

    @Test
    fun seededUserSignsInToTheMainScreen() {
        logIn(SEED_EMAIL, SEED_PASSWORD)
        app.waitFor("Favoritos")
    }

    @Test
    fun wrongPasswordIsRefused() {
        logIn(SEED_EMAIL, "no-es-la-clave")
        app.waitFor("Credenciales invalidas")
    }
}

/** A user with two-step verification on: signing in asks for the code the server sent. */
@RunWith(RobolectricTestRunner::class)
class TwoFactorLoginTest {
    private val email = "dos-pasos-${UUID.randomUUID()}@abior.test"
    private val password = "clave-segura-2fa"

    /**
     * The rule's setup block receives the app's token store. It registers the user and signs in to
     * get a session, then sets up 2FA with the code the server issued for that email. Clearing the
     * tokens afterwards leaves the app signed out, so the test starts at the login form. The
     * random email makes each run's user new.
     */
    @get:Rule val app = AbiorAppRule(signedIn = false) { tokenStore ->
        ApiClient.api.register(mapOf("nombre" to "Dora", "apellidos" to "Pasos", "email" to email, "password" to password))
        AuthRepository(tokenStore).login(email, password).getOrThrow()
        val challenge = ApiClient.api.setup2fa(TwoFactorSetupRequest(password)).body()!!.challengeId
        ApiClient.api.verifySetup2fa(TwoFactorVerifySetupRequest(challenge, Backend.server.twoFactorCode(email)!!))
        tokenStore.clear()
    }

    @Test
    fun codeStepSignsIn() {
        app.type("Correo electrónico", email)
        app.type("Contraseña", password)
        app.waitFor("Entrar").performClick()
        app.waitFor("Ingresa el codigo")
        // The code is read from the server again after Entrar, so it is the one issued for this
        // login challenge.
        app.type("Codigo", Backend.server.twoFactorCode(email)!!)
        app.waitFor("Verificar").performClick()
        app.waitFor("Favoritos")
    }
}
