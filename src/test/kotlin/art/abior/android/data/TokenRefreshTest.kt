/*
 * Runs real HTTP calls through ApiClient after signing in with the seed account. Each test first
 * spoils the stored tokens and then makes one profile request. A bad access token alone must be
 * refreshed and the call retried. When the refresh token is refused too, the caller gets the 401,
 * and both tokens are dropped while the onboarding flag stays.
 */
package art.abior.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.SEED_EMAIL
import art.abior.android.SEED_PASSWORD
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.TokenStore
import art.abior.android.data.local.dataStore
import art.abior.android.data.repository.AuthRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ApiClient → TokenAuthenticator → stand-in. ApiClient keeps its client for the whole sandbox, but every
 * TokenStore reads the same process-wide DataStore, so the authenticator sees what these tests store.
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    private lateinit var store: TokenStore
    private lateinit var refresh: String

    @Before
    fun signIn() = runBlocking {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.dataStore.edit { it.clear() }
        store = TokenStore(context)
        ApiClient.init(store, context)
        // Set before login so the refused-refresh test can show that the flag survives the token
        // clear.
        store.setOnboardingSeen()
        // The refresh token from login is kept so the first test can check that refreshing
        // replaced it.
        refresh = AuthRepository(store).login(SEED_EMAIL, SEED_PASSWORD).getOrThrow().refresh
    }

    @Test
    fun rejectedAccessIsRefreshedAndCallRetried() = runBlocking {
        // Only the access token is spoiled; the stored refresh token is still the one login gave.
        store.updateAccess("bad-access")

        val response = ApiClient.api.getProfile()

        assertEquals(200, response.code())
        assertEquals(SEED_EMAIL, response.body()!!.email)
        val access = store.getAccessTokenOnce()!!
        assertTrue(access.isNotBlank() && access != "bad-access")
        // The refresh token after the retry differs from login's, so the refresh also stored a new
        // refresh token.
        assertNotEquals(refresh, store.getRefreshTokenOnce())
    }

    @Test
    fun refusedRefreshFailsCallAndClearsTokensButNotOnboarding() = runBlocking {
        // With both tokens spoiled, the refresh itself is refused.
        store.updateTokens("bad-access", "bad-refresh")

        val response = ApiClient.api.getProfile()

        assertEquals(401, response.code())
        assertNull(store.getAccessTokenOnce())
        assertNull(store.getRefreshTokenOnce())
        assertTrue(store.hasSeenOnboarding.first())
    }
}
