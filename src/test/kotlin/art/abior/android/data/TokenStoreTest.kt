/*
 * Checks TokenStore, which keeps the access and refresh tokens with the biometric and onboarding
 * flags in the app DataStore. The tests cover partial token updates, what clear removes and keeps,
 * and how a blank access token is treated. Each test clears the DataStore and makes a new store.
 */
package art.abior.android.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import art.abior.android.Backend
import art.abior.android.data.local.TokenStore
import art.abior.android.data.local.dataStore
import art.abior.android.data.model.AuthTokens
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {
    private lateinit var store: TokenStore

    @Before
    fun reset() = runBlocking {
        // The value is discarded; the line runs only for whatever reading Backend.server sets up.
        Backend.server
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.dataStore.edit { it.clear() }
        store = TokenStore(context)
    }

    @Test
    fun updateTokensKeepsRefreshWhenNoneGiven() = runBlocking {
        store.save(AuthTokens("a1", "r1"))
        // A null refresh leaves r1 in place while the access token becomes a2. A non-null refresh
        // such as r3 replaces it.
        store.updateTokens("a2", null)
        assertEquals("a2", store.getAccessTokenOnce())
        assertEquals("r1", store.getRefreshTokenOnce())
        store.updateTokens("a3", "r3")
        assertEquals("r3", store.getRefreshTokenOnce())
    }

    @Test
    fun clearDropsTokensAndBiometricButKeepsOnboarding() = runBlocking {
        store.save(AuthTokens("a", "r"))
        store.setBiometricEnabled(true)
        store.setOnboardingSeen()
        // clear removes both tokens and sets biometric unlock back to false, but the onboarding
        // flag stays true.
        store.clear()
        assertNull(store.getAccessTokenOnce())
        assertNull(store.getRefreshTokenOnce())
        assertFalse(store.biometricEnabled.first())
        assertTrue(store.hasSeenOnboarding.first())
    }

    @Test
    fun blankAccessIsNotLoggedIn() = runBlocking {
        // An access token of only whitespace counts as logged out; isLoggedIn turns true once a
        // real access token is stored.
        store.save(AuthTokens(" ", "r"))
        assertFalse(store.isLoggedIn.first())
        store.updateAccess("a")
        assertTrue(store.isLoggedIn.first())
    }
}
