/*
 * Keeps the access and refresh tokens, a biometric flag and an onboarding flag in one preferences
 * DataStore. Every Flow here maps the same data stream, and every write goes through a suspending
 * edit. Login state is derived from the stored access token rather than stored separately. The
 * once getters read the current value without staying subscribed.
 */
package art.abior.android.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import art.abior.android.data.model.AuthTokens
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Preferences file "auth_prefs" holding the tokens and the biometric and onboarding flags. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_prefs")

class TokenStore(private val context: Context) {

    companion object {
        private val ACCESS_KEY = stringPreferencesKey("access_token")
        private val REFRESH_KEY = stringPreferencesKey("refresh_token")
        private val BIOMETRIC_KEY = booleanPreferencesKey("biometric_enabled")
        private val ONBOARDING_KEY = booleanPreferencesKey("onboarding_seen")
    }

    val accessToken: Flow<String?> = context.dataStore.data.map { it[ACCESS_KEY] }
    val refreshToken: Flow<String?> = context.dataStore.data.map { it[REFRESH_KEY] }
    // A key that was never written reads as false, so both flags start off.
    val biometricEnabled: Flow<Boolean> = context.dataStore.data.map { it[BIOMETRIC_KEY] ?: false }
    // A missing or blank token, such as "", counts as logged out.
    val isLoggedIn: Flow<Boolean> = accessToken.map { !it.isNullOrBlank() }
    // The property getter already has the JVM name isLoggedIn, so this function is renamed to
    // avoid a signature clash.
    @JvmName("isLoggedInFlow")
    fun isLoggedIn(): Flow<Boolean> = isLoggedIn
    val hasSeenOnboarding: Flow<Boolean> = context.dataStore.data.map { it[ONBOARDING_KEY] ?: false }

    // Both tokens are written in one edit, so readers never see only one of them changed.
    suspend fun save(tokens: AuthTokens) {
        context.dataStore.edit {
            it[ACCESS_KEY] = tokens.access
            it[REFRESH_KEY] = tokens.refresh
        }
    }

    suspend fun updateAccess(access: String) {
        context.dataStore.edit { it[ACCESS_KEY] = access }
    }

    suspend fun updateTokens(access: String, refresh: String?) {
        context.dataStore.edit {
            it[ACCESS_KEY] = access
            // The stored refresh token is kept when no new one is given
            if (!refresh.isNullOrBlank()) it[REFRESH_KEY] = refresh
        }
    }

    // The onboarding flag is left in place, so it survives a logout.
    suspend fun clear() {
        context.dataStore.edit {
            it.remove(ACCESS_KEY)
            it.remove(REFRESH_KEY)
            it.remove(BIOMETRIC_KEY)
        }
    }

    suspend fun setBiometricEnabled(enabled: Boolean) {
        context.dataStore.edit { it[BIOMETRIC_KEY] = enabled }
    }

    suspend fun setOnboardingSeen() {
        context.dataStore.edit { it[ONBOARDING_KEY] = true }
    }

    // first() waits for the current stored value, returns it and then stops collecting.
    suspend fun getAccessTokenOnce(): String? = accessToken.first()
    suspend fun getRefreshTokenOnce(): String? = refreshToken.first()
}
