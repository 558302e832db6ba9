/*
 * Picks the opening screen from stored login, biometric-unlock and onboarding flags, then builds a
 * route graph of splash, onboarding, pricing, login, biometric lock and main. Most navigation
 * callbacks pop the screen they leave, so Back does not return to a finished step. Every path out
 * of splash, onboarding or pricing into login also persists that onboarding was seen. The lock
 * screen runs the system biometric prompt on entry and again on a button press, shows errors
 * inline, and finds its host FragmentActivity by walking the context chain. A composition-local
 * biometricPassed flag, set by a successful login or unlock, keeps the lock from being required
 * again while this composable stays in composition.
 */
package art.abior.android.ui.navigation

import android.content.Context
import android.content.ContextWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import art.abior.android.R
import art.abior.android.data.local.TokenStore
import art.abior.android.data.repository.AuthRepository
import art.abior.android.ui.login.LoginScreen
import art.abior.android.ui.login.LoginViewModel
import art.abior.android.ui.main.MainScreen
import art.abior.android.ui.onboarding.OnboardingGalleryScreen
import art.abior.android.ui.onboarding.PricingScreen
import art.abior.android.ui.onboarding.SplashScreen
import art.abior.android.ui.theme.Abior
import art.abior.android.ui.update.UpdateCheckWrapper
import kotlinx.coroutines.launch

@Composable
fun AppNavigation(tokenStore: TokenStore, deepLinkUrl: String? = null) {
    val navController = rememberNavController()
    // Until the stores emit, the initial values (logged out, onboarding seen) make startDest
    // "login" on the first composition.
    val isLoggedIn by tokenStore.isLoggedIn().collectAsState(initial = false)
    val biometricEnabled by tokenStore.biometricEnabled.collectAsState(initial = false)
    val hasSeenOnboarding by tokenStore.hasSeenOnboarding.collectAsState(initial = true)
    // Held with remember rather than rememberSaveable, so it is lost when the activity is
    // recreated and the lock applies again.
    var biometricPassed by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // For example, logged in with biometric enabled and no unlock yet gives true; a successful
    // login or unlock flips biometricPassed and makes it false.
    val needsBiometric = isLoggedIn && biometricEnabled && !biometricPassed

    // The first matching branch wins: logged out with onboarding unseen gives "splash", logged out
    // otherwise gives "login", and logged in with biometric off gives "main".
    val startDest = when {
        !isLoggedIn && !hasSeenOnboarding -> "splash"
        !isLoggedIn -> "login"
        needsBiometric -> "biometric"
        else -> "main"
    }

    NavHost(navController = navController, startDestination = startDest) {
        // Both exits remove splash from the back stack; the onboarding-seen write runs in the
        // background and navigation does not wait for it.
        composable("splash") {
            SplashScreen(
                onComenzar = {
                    navController.navigate("onboarding") { popUpTo("splash") { inclusive = true } }
                },
                onIniciarSesion = {
                    scope.launch { tokenStore.setOnboardingSeen() }
                    navController.navigate("login") { popUpTo("splash") { inclusive = true } }
                }
            )
        }
        // Creating an account pushes pricing on top, so onboarding stays beneath and pricing's
        // onClose pop returns to the gallery.
        composable("onboarding") {
            OnboardingGalleryScreen(
                onCrearCuenta = { navController.navigate("pricing") },
                onIniciarSesion = {
                    scope.launch { tokenStore.setOnboardingSeen() }
                    navController.navigate("login") { popUpTo("onboarding") { inclusive = true } }
                }
            )
        }
        // Popping up to "onboarding" inclusive clears both pricing and the gallery below it before
        // login is shown.
        composable("pricing") {
            PricingScreen(
                onFreeTier = {
                    scope.launch { tokenStore.setOnboardingSeen() }
                    navController.navigate("login") { popUpTo("onboarding") { inclusive = true } }
                },
                onClose = { navController.popBackStack() }
            )
        }
        composable("login") {
            // The repository and view model are constructed inline in this destination's content,
            // not fetched from elsewhere.
            val repository = AuthRepository(tokenStore)
            val viewModel = LoginViewModel(repository)
            // onLoginSuccess marks biometricPassed, so a recomputed startDest does not demand the
            // lock right after a password login.
            LoginScreen(
                viewModel, 
                onLoginSuccess = { 
                    biometricPassed = true
                    navController.navigate("main") { popUpTo("login") { inclusive = true } }
                },
                onCreateAccount = { navController.navigate("onboarding") }
            )
        }
        // Biometric lock screen — shown when logged in with biometric unlock enabled
        composable("biometric") {
            // Using the password leaves biometricPassed false and replaces the lock with login;
            // success marks it and replaces the lock with main.
            BiometricLockScreen(
                onSuccess = {
                    biometricPassed = true
                    navController.navigate("main") { popUpTo("biometric") { inclusive = true } }
                },
                onUsePassword = {
                    navController.navigate("login") { popUpTo("biometric") { inclusive = true } }
                }
            )
        }
        composable("main") {
            // The deep link URL is passed straight to MainScreen; logout replaces main with login.
            UpdateCheckWrapper {
                MainScreen(tokenStore, deepLinkUrl, onLogout = {
                    navController.navigate("login") { popUpTo("main") { inclusive = true } }
                })
            }
        }
    }
}

@Composable
private fun BiometricLockScreen(
    onSuccess: () -> Unit,
    onUsePassword: () -> Unit,
) {
    val context = LocalContext.current
    // Null means no error row is drawn.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Shows the biometric prompt; launched as soon as the screen appears
    val launchBiometric: () -> Unit = remember(context) {
        {
            // BiometricPrompt needs a FragmentActivity, and LocalContext may be a wrapper around
            // it, so the chain is unwrapped first.
            val activity = context.findActivity()
            if (activity != null) {
                // The main executor runs the callbacks on the main thread, where they update
                // errorMsg and navigate.
                val executor = ContextCompat.getMainExecutor(context)
                val prompt = BiometricPrompt(activity, executor,
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            onSuccess()
                        }
                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            // Cancelling, or pressing the prompt's own negative button, only
                            // clears the message; leaving for login takes the screen's TextButton.
                            errorMsg = when (errorCode) {
                                BiometricPrompt.ERROR_USER_CANCELED,
                                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> null
                                else -> errString.toString()
                            }
                        }
                        // Called for a non-matching attempt while the system prompt stays open, so
                        // the user can retry at once.
                        override fun onAuthenticationFailed() {
                            errorMsg = "No se reconoció. Intenta de nuevo."
                        }
                    }
                )
                // BIOMETRIC_WEAK accepts class 2 biometrics; without device credential allowed,
                // the negative button text is required by the builder.
                val info = BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Abior")
                    .setSubtitle("Desbloquea para continuar")
                    .setNegativeButtonText("Usar contraseña")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    .build()
                prompt.authenticate(info)
            } else {
                // Reached when no FragmentActivity is found in the context chain, so no prompt is
                // shown.
                errorMsg = "No se pudo acceder al sensor biométrico"
            }
        }
    }

    // Keyed on Unit, the prompt launches once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { launchBiometric() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Abior.bgPrimary)
            .statusBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Logo / Icon
        Image(
            painter = painterResource(R.drawable.abior_logo),
            contentDescription = "Abior",
            modifier = Modifier.size(140.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )

        Spacer(Modifier.height(24.dp))

        Text("Abior", color = Abior.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)

        Spacer(Modifier.height(8.dp))

        Text(
            "Desbloquea para continuar",
            color = Abior.textMuted,
            fontSize = 15.sp,
        )

        if (errorMsg != null) {
            Spacer(Modifier.height(12.dp))
            // The `!!` is needed because a delegated local var cannot be smart-cast after the null
            // check.
            Text(errorMsg!!, color = Abior.accentDanger, fontSize = 13.sp)
        }

        Spacer(Modifier.height(32.dp))

        // Clearing the message first stops a stale error from showing while the new prompt is up.
        Button(
            onClick = {
                errorMsg = null
                launchBiometric()
            },
            modifier = Modifier.padding(horizontal = 40.dp).fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary)
        ) {
            Icon(Icons.Filled.Fingerprint, contentDescription = null,
                modifier = Modifier.padding(end = 8.dp))
            Text("Usar huella / Face ID", fontWeight = FontWeight.SemiBold)
        }

        Spacer(Modifier.height(12.dp))

        TextButton(onClick = onUsePassword) {
            Text("Usar contraseña", color = Abior.textMuted, fontSize = 14.sp)
        }
    }
}

/**
 * Follows baseContext links until it meets a FragmentActivity. For example, a ContextThemeWrapper
 * around the activity unwraps in one step. It returns null once the chain reaches a context that
 * is not a ContextWrapper.
 */
private fun Context.findActivity(): FragmentActivity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is FragmentActivity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
