/*
 * Starts MainActivity, prints every text shown on its first screen and saves the window as a PNG.
 * Sign-in comes from a system property and onboarding is marked unseen, so the screen is what a
 * fresh start shows.
 */
package art.abior.android

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): MainActivity under Robolectric against the backend stand-in; prints
 * the text of the screen it shows and saves a screenshot to target/screenshots/start.png.
 * `-Dabior.start.signedIn=true` starts signed in as the seeded user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val app = AbiorAppRule(signedIn = System.getProperty("abior.start.signedIn") == "true", onboardingSeen = false)

    @Test
    fun start() {
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // More than one text node is taken to mean the screen has drawn its content; the sleep and
        // idle wait then let it settle before it is read.
        app.compose.waitUntil(10_000) { app.compose.onAllNodes(hasText).fetchSemanticsNodes().size > 1 }
        Thread.sleep(1_000)
        app.compose.waitForIdle()
        // The unmerged tree lists each text separately even where a parent merges its children's
        // semantics.
        val texts = app.compose.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("Screen of MainActivity (backend ${System.getProperty("abior.api.base")}):")
        texts.forEach { println("  $it") }

        val window = app.compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // PixelCopy fills the bitmap asynchronously on the main thread's handler, so the idle wait
        // below must run before the bitmap is compressed.
        app.compose.runOnUiThread { PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper())) }
        app.compose.waitForIdle()
        // The path is relative to the working directory; mkdirs creates the screenshots folder
        // when it is missing.
        val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
