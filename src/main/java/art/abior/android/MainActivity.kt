/*
 * Builds the TokenStore once, gives it to ApiClient before any screen can call the API, and starts
 * the Compose tree with the link that launched the app. Links that arrive later go out as events
 * instead, because a new intent does not rebuild the composition.
 */
package art.abior.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.ui.navigation.AppNavigation
import art.abior.android.ui.theme.AbiorTheme

/**
 * The app's one activity. A FragmentActivity, as the BiometricPrompt of AppNavigation needs; the
 * link that started it (abior://… or https://…) goes to AppNavigation, later ones to
 * AppRealtimeEvents.deepLinkReceived.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tokenStore = TokenStore(applicationContext)
        ApiClient.init(tokenStore, this)
        // Null when the activity was opened without a link, for example from the launcher.
        val deepLinkUrl = intent?.dataString
        setContent { AbiorTheme { AppNavigation(tokenStore, deepLinkUrl) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.dataString?.let { AppRealtimeEvents.deepLinkReceived.tryEmit(it) }
    }
}
