/*
 * Drives the whole app through AbiorAppRule and checks two startup paths. With biometric unlock
 * turned on, the lock screen appears, and either the fingerprint prompt or the password button
 * moves on. A release record with a higher version code, added before launch, makes the main
 * screen offer an update whose button enqueues one download with the platform DownloadManager.
 */
package art.abior.android

import android.app.DownloadManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import art.abior.stubs.obj
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * A getter, so every read fetches the application context of the sandbox running now, not one kept
 * from an earlier test.
 */
private val context get() = ApplicationProvider.getApplicationContext<Context>()

/** A session with biometric unlock turned on starts at the lock screen. */
@RunWith(RobolectricTestRunner::class)
class BiometricUnlockTest {
    // The shadow BiometricManager must report that authentication is possible and the stored flag
    // must be on; with both set, the tests expect the lock screen.
    @get:Rule val app = AbiorAppRule { tokenStore ->
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        tokenStore.setBiometricEnabled(true)
    }

    @Test
    fun theFingerprintUnlocksTheMainScreen() {
        app.waitFor("Desbloquea para continuar")
        // The success call acts on the prompt showing now, so the test waits up to ten seconds for
        // one to exist.
        app.compose.waitUntil(10_000) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        app.waitFor("Favoritos")
    }

    @Test
    fun usarContrasenaLeadsToLogin() {
        app.waitFor("Desbloquea para continuar")
        // Matching on both text and click action picks the button itself, not some other node that
        // shows the same text.
        app.compose.onNode(hasText("Usar contraseña") and hasClickAction()).performClick()
        app.waitFor("Entrar")
    }
}

/** A release of the app newer than the installed one, stored on the stand-in, is offered over the main screen. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Assigned inside the rule's setup block and read by removeRelease after each test.
     */
    private lateinit var releaseId: String

    @get:Rule val app = AbiorAppRule {
        // A version code one above the running build's, under this app's id, is what makes the
        // release count as newer.
        releaseId = Backend.add("artefa/app-releases", obj("arver" to BuildConfig.APPLICATION_ID, "version_code" to BuildConfig.VERSION_CODE + 1,
            "version_name" to "1.9.400", "changelog" to "Recordatorios más puntuales", "download_url" to "https://descargas.example/abior-566.apk"))
            .get("id").asString
    }

    /** The release stays out of the other tests' runs. */
    @After fun removeRelease() {
        // The delete runs while holding Backend.server.lock, so it cannot interleave with other
        // work that takes the same lock.
        synchronized(Backend.server.lock) { Backend.server.store.delete("artefa/app-releases", releaseId) }
    }

    @Test
    fun aNewerReleaseIsOfferedAndItsDownloadStarts() {
        app.waitFor("Nueva version 1.9.400")
        app.waitFor("Recordatorios más puntuales")
        app.compose.onNode(hasText("Actualizar") and hasClickAction()).performClick()
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        // Robolectric's DownloadManager shadow counts enqueued requests; exactly one is expected
        // after the tap.
        app.compose.waitUntil(10_000) { downloads.requestCount == 1 }
    }
}
