/*
 * Sets up each UI test against a local stub server and a fresh app session, then drives the
 * Compose UI through waiting helpers. The rule chains four steps in a fixed order. It resets
 * Compose's main dispatcher, prepares the server and session, and pumps queued composition
 * coroutines on the main looper. Last, it launches MainActivity through the Compose rule. The
 * helpers type, tap, open menus or hand back a scanner result, each first polling the semantics
 * tree because the app loads off the main thread.
 */
package art.abior.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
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
import art.abior.android.data.local.draftDataStore
import art.abior.android.data.repository.AuthRepository
import art.abior.stubs.StubServer
import com.google.gson.JsonObject
import com.google.zxing.client.android.Intents
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** The seeded user of stubs/seed.json. */
const val SEED_EMAIL = "demo@abior.test"
const val SEED_PASSWORD = "abior-demo-2025"

/** The backend stand-in, started once for the whole run; the app is pointed at it by its base URL setting. */
object Backend {
    /**
     * Lazy, so the first use starts the server on port 0, letting the system pick a free port, and
     * records its address in the abior.api.base property. Later uses share the same server.
     */
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("abior.api.base", "http://127.0.0.1:${it.port}") }
    }

    /** The records stored in collection [coll] ("entidades", "utils/recordatorios" …). */
    fun records(coll: String): List<JsonObject> = synchronized(server.lock) { server.store.items(coll) }

    /** Stores [record] in [coll] as created by the seeded user; returns it with its id. */
    fun add(coll: String, record: JsonObject): JsonObject = synchronized(server.lock) {
        // Store access holds server.lock, as records does. The creator is the user whose email is
        // SEED_EMAIL, and first throws if the seed has no such user.
        val me = server.store.items("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        server.store.add(coll, record, me)
    }
}

/**
 * Starts the stand-in, resets the app's stored session, signs the seeded user in through the app's
 * AuthRepository when [signedIn], runs [prepare], then starts MainActivity.
 * Use as `@get:Rule val app = AbiorAppRule()`.
 */
class AbiorAppRule(
    private val signedIn: Boolean = true,
    private val onboardingSeen: Boolean = true,
    private val prepare: suspend (TokenStore) -> Unit = {},
) : TestRule {
    /**
     * The composition's coroutines (LaunchedEffect, rememberCoroutineScope) are queued here and run
     * on the main looper, as on a device; with the test rule's default dispatcher, the code after a
     * `withContext(Dispatchers.IO)` went on running on the IO thread, where Toasts and navigation fail.
     */
    private val effects = StandardTestDispatcher(TestCoroutineScheduler())

    // The composition runs on effects, so coroutine work the UI launches waits in that scheduler
    // until something runs it; mainEffects below does that.
    @OptIn(ExperimentalTestApi::class)
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        createAndroidComposeRule<MainActivity>(effects)

    /** Runs what is queued on [effects] on the main looper, every few milliseconds, while the test runs. */
    private val mainEffects = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // The pump thread only posts, and the queued work itself runs on the main looper.
                // queued stays true from the post until the posted block starts, so at most one
                // runCurrent waits on the looper however busy it is.
                val main = Handler(Looper.getMainLooper())
                val queued = AtomicBoolean(false)
                val running = AtomicBoolean(true)
                // A daemon thread, so the pump never keeps the JVM alive; it wakes every 2 ms.
                val pump = thread(isDaemon = true, name = "abior-effects") {
                    while (running.get()) {
                        if (queued.compareAndSet(false, true)) main.post { queued.set(false); effects.scheduler.runCurrent() }
                        Thread.sleep(2)
                    }
                }
                // Stopping and joining in finally ends the pump even when the test fails, before
                // the next test's rules start.
                try { base.evaluate() } finally { running.set(false); pump.join() }
            }
        }
    }

    /**
     * Compose's AndroidUiDispatcher.Main outlives each test, but Robolectric empties the main looper and
     * makes a new Choreographer between tests: a dispatch queued when the last test ended left it
     * waiting for a callback that never comes, and every later test hung with snapshot changes never
     * applied. Points it at this test's Choreographer and posts what it still holds.
     */
    private val uiDispatcher = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // The private fields are reached by reflection. Their names must match the Compose
                // library in use; otherwise getDeclaredField throws and every test fails here.
                val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
                fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
                // Attaching the current Choreographer and clearing both scheduled flags makes the
                // dispatcher stop waiting for callbacks it had requested from the old one.
                field("choreographer").set(dispatcher, Choreographer.getInstance())
                field("scheduledTrampolineDispatch").set(dispatcher, false)
                field("scheduledFrameDispatch").set(dispatcher, false)
                // An empty dispatch then makes it schedule a fresh run, which also runs whatever
                // work it was still holding.
                dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
                base.evaluate()
            }
        }
    }

    private val session = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Touching the lazy server first starts it and sets the base-URL property before
                // ApiClient.init.
                Backend.server
                val context = ApplicationProvider.getApplicationContext<Context>()
                val tokenStore = TokenStore(context)
                ApiClient.init(tokenStore, context)
                // Both DataStores are cleared, so each test starts with no stored session or
                // drafts. Onboarding is then marked seen and the seeded user logged in as
                // configured, and getOrThrow fails the test if the login fails. prepare runs last,
                // with the same TokenStore.
                runBlocking {
                    context.dataStore.edit { it.clear() }
                    context.draftDataStore.edit { it.clear() }
                    if (onboardingSeen) tokenStore.setOnboardingSeen()
                    if (signedIn) AuthRepository(tokenStore).login(SEED_EMAIL, SEED_PASSWORD).getOrThrow()
                    prepare(tokenStore)
                }
                base.evaluate()
            }
        }
    }

    // Outer rules wrap inner ones. uiDispatcher runs first, then session prepares storage and
    // login before anything launches. The effect pump wraps the Compose rule, so it runs for the
    // activity's whole life. compose, innermost, starts MainActivity.
    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(uiDispatcher).around(session).around(mainEffects).around(compose).apply(base, description)

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        // The target is the node that shows the label and also accepts text; onNode then expects
        // exactly one such node.
        val field = hasText(label) and hasSetTextAction()
        until { compose.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(field).performTextInput(value)
    }

    /** Waits until a node shows [text] (the app loads off the main thread), and returns the first. */
    fun waitFor(text: String, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
        // Matches text as a substring and returns the first of what may be several nodes.
        compose.waitUntil(timeoutMs) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring = true).onFirst()
    }

    /** Waits until [text] shows outside a text field: in a list, not in the form that typed it. */
    fun waitForShown(text: String) = until { compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until no node shows exactly [text] (a dialog closed, a row removed, a screen left). */
    fun waitForGone(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Waits up to ten seconds for [condition] (a stored record, a screen's state). */
    fun until(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /**
     * Waits for the first clickable node matching [node] (by default the one showing exactly [text]),
     * and taps it once it has kept its place in view for a moment: it is scrolled into view where it
     * sits in a scrolling row or column (tabs beyond the screen's width), and a tap while a load still
     * moves it would be lost, as a user's would be.
     */
    fun tap(text: String, node: SemanticsMatcher = hasText(text) and hasClickAction() and !hasSetTextAction() and isEnabled()) {
        // The default matcher excludes text fields and disabled nodes, so a field showing the same
        // text as it is typed never becomes the target.
        compose.waitUntil(10_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        val target = compose.onAllNodes(node).onFirst()
        var bounds: Rect? = null
        var since = 0L
        // Bounds are polled until they stay the same for 150 ms, and any change resets since.
        // performScrollTo fails outside a scrollable container, so its error is ignored.
        // Unreadable bounds give null and keep the wait going, as do empty bounds.
        compose.waitUntil(10_000) {
            runCatching { target.performScrollTo() }
            val now = runCatching { target.fetchSemanticsNode().boundsInRoot }.getOrNull()
            if (now != bounds) { bounds = now; since = System.currentTimeMillis() }
            now != null && !now.isEmpty && System.currentTimeMillis() - since >= 150
        }
        // The click goes to the first match, the same node whose bounds were watched.
        target.performClick()
    }

    /** Taps the button showing [text], not a tab of the same name (the bottom bar's "Crear"). */
    fun tapButton(text: String) = tap(text, hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and isEnabled())

    /** Types [name] into the form's [label] field, taps its "Crear" and waits for [name] in the list it returns to. */
    fun createNamed(label: String, name: String) {
        // Types the name, taps the Crear button rather than a tab, and waits until the name
        // appears outside any text field.
        type(label, name)
        tapButton("Crear")
        waitForShown(name)
    }

    /** Opens the side drawer by tapping the round logo of the top bar. */
    fun openDrawer() {
        // The menu icon is found by its content description, read from the app's string resources.
        val menu = ApplicationProvider.getApplicationContext<Context>().getString(R.string.cd_menu)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(menu).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(menu).onFirst().performClick()
        // waitForIdle lets the drawer finish opening before the caller looks for its entries.
        compose.waitForIdle()
    }

    /** Types [query] into the top bar's search and taps the result showing [hit]. */
    fun openSearchHit(query: String, hit: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The first editable node on screen is taken as the search field.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
        // The result must be clickable and not editable, so the typed query itself never matches.
        val row = hasText(hit) and hasClickAction() and !hasSetTextAction()
        compose.waitUntil(10_000) { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(row).onFirst().performClick()
    }

    /** Scans [text] with the top bar's QR reader: taps it and hands the reader's result back to the app. */
    fun scanQr(text: String) {
        val scan = ApplicationProvider.getApplicationContext<Context>().getString(R.string.cd_scan_qr)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(scan).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(scan).onFirst().performClick()
        // Robolectric's shadow captures the reader activity the app started. The result is
        // delivered back for that intent with RESULT_OK and the scanned text under
        // Intents.Scan.RESULT.
        compose.activityRule.scenario.onActivity {
            val reader = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(reader.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        }
    }
}
