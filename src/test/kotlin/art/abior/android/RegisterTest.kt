/*
 * Walks a first start with no session and onboarding not yet seen: Comenzar, Crear cuenta and the
 * free plan lead to the sign-up form. It then signs in with the new account and checks that the
 * Backend holds the user with the name given. The random email makes each run's account new.
 */
package art.abior.android

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The create-account path of a first start: splash → onboarding → free plan → sign-up → login. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule val app = AbiorAppRule(signedIn = false, onboardingSeen = false)

    @Test
    fun newAccountFromTheFreePlanCanLogIn() {
        val email = "alta-${UUID.randomUUID()}@abior.test"
        val password = "clave-nueva-2025"
        app.waitFor("Comenzar")
        app.compose.onNodeWithText("Comenzar").performClick()
        app.waitFor("Crear cuenta").performClick()
        // The free plan button is scrolled into view before the click, as it may lie below the
        // visible part of the screen.
        app.waitFor("Comenzar gratis").performScrollTo().performClick()

        app.type("Nombre *", "Rita")
        app.type("Apellidos *", "Registro")
        app.type("Email *", email)
        app.type("Contrasena *", password)
        app.type("Confirmar contrasena *", password)
        // After registering, the login form is shown, and the same credentials are entered there.
        app.waitFor("Registrarme").performScrollTo().performClick()

        app.type("Correo electrónico", email)
        app.type("Contraseña", password)
        app.waitFor("Entrar").performClick()
        app.waitFor("Favoritos")
        // single fails if the account is missing or was created twice.
        val user = Backend.records("users").single { it.get("email").asString == email }
        assertEquals("Rita", user.get("nombre").asString)
    }
}
