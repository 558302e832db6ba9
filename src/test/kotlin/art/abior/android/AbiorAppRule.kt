package art.abior.android

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.local.dataStore
import art.abior.android.data.repository.AuthRepository
import art.abior.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The seeded user of stubs/seed.json. */
const val SEED_EMAIL = "demo@abior.test"
const val SEED_PASSWORD = "abior-demo-2025"

/** The backend stand-in, started once for the whole run; the app is pointed at it by its base URL setting. */
object Backend {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("abior.api.base", "http://127.0.0.1:${it.port}") }
    }
}

/**
 * Starts the stand-in, resets the app's stored session, signs the seeded user in through the app's
 * AuthRepository when [signedIn], then starts MainActivity. Use as `@get:Rule val app = AbiorAppRule()`.
 */
class AbiorAppRule(private val signedIn: Boolean = true) : TestRule {
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>()

    private val session = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                Backend.server
                val context = ApplicationProvider.getApplicationContext<Context>()
                val tokenStore = TokenStore(context)
                ApiClient.init(tokenStore, context)
                runBlocking {
                    context.dataStore.edit { it.clear() }
                    if (signedIn) {
                        tokenStore.setOnboardingSeen()
                        AuthRepository(tokenStore).login(SEED_EMAIL, SEED_PASSWORD).getOrThrow()
                    }
                }
                base.evaluate()
            }
        }
    }

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(session).around(compose).apply(base, description)

    /** Waits until a node shows [text] (the app loads off the main thread), and returns the first. */
    fun waitFor(text: String, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
        compose.waitUntil(timeoutMs) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring = true).onFirst()
    }
}
