/*
 * Without a session and with onboarding unseen, the app opens on onboarding ("Comenzar"). Its
 * "Iniciar sesion" button must lead to the login form.
 */
package art.abior.android

import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val app = AbiorAppRule(signedIn = false, onboardingSeen = false)

    @Test
    fun withoutSessionSplashLeadsToLogin() {
        app.waitFor("Comenzar")
        app.waitFor("Iniciar sesion").performClick()
        app.waitFor("Correo electrónico")
        app.waitFor("Entrar")
    }
}
