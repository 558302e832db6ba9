/*
 * Keeps a login screen's state in Compose-observable properties and runs a two-step sign-in
 * through AuthRepository. login() checks input and calls login2faAware: a Tokens outcome sets
 * loginSuccess, while Requires2fa stores a challenge id. verify2fa and resend2fa return early
 * without that id, and cancel2fa clears it. login and verify2fa set isLoading around their
 * requests, and failures are shown through error or twofaError.
 */
package art.abior.android.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import art.abior.android.data.repository.AuthRepository
import art.abior.android.data.repository.LoginOutcome
import kotlinx.coroutines.launch

class LoginViewModel(private val authRepo: AuthRepository) : ViewModel() {
    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var isLoading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var loginSuccess by mutableStateOf(false)
        private set

    // 2fa step: a non-null challengeId means the server asked for a verification code.
    var challengeId by mutableStateOf<String?>(null)
        private set
    var code by mutableStateOf("")
    var rememberDevice by mutableStateOf(true)
    var twofaError by mutableStateOf<String?>(null)
        private set

    fun login() {
        if (email.isBlank() || password.isBlank()) {
            error = "Ingresa email y contrasena"
            return
        }

        viewModelScope.launch {
            isLoading = true
            error = null

            // Email is trimmed but the password is sent as typed, so leading or trailing spaces in
            // the password are kept.
            authRepo.login2faAware(email.trim(), password).fold(
                onSuccess = { outcome ->
                    when (outcome) {
                        is LoginOutcome.Tokens -> loginSuccess = true
                        is LoginOutcome.Requires2fa -> {
                            challengeId = outcome.challengeId
                            code = ""
                            twofaError = null
                        }
                    }
                },
                onFailure = { e -> error = e.message ?: "Error de conexion" },
            )

            // Reached after either fold branch, so the loading flag clears on success and on
            // failure alike.
            isLoading = false
        }
    }

    fun verify2fa() {
        val cid = challengeId ?: return
        // Only the length is checked, so "12345a" passes this test and goes to the server.
        if (code.length != 6) {
            twofaError = "Ingresa los 6 digitos"
            return
        }
        viewModelScope.launch {
            isLoading = true
            twofaError = null
            authRepo.verify2faLogin(cid, code, rememberDevice).fold(
                onSuccess = { loginSuccess = true },
                onFailure = {
                    code = ""
                    twofaError = it.message ?: "Codigo invalido"
                },
            )
            isLoading = false
        }
    }

    fun resend2fa() {
        val cid = challengeId ?: return
        viewModelScope.launch {
            twofaError = null
            authRepo.resend2faCode(cid).fold(
                onSuccess = { twofaError = "Codigo reenviado" },
                onFailure = { twofaError = it.message ?: "No se pudo reenviar" },
            )
        }
    }

    /**
     * Email, password and rememberDevice stay filled, so the user returns to the password step
     * with their input kept.
     */
    fun cancel2fa() {
        challengeId = null
        code = ""
        twofaError = null
    }
}
