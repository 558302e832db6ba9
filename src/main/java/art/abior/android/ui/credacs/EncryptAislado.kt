package art.abior.android.ui.credacs

import androidx.compose.runtime.MutableState

import art.abior.android.crypto.IsolatedCredacCrypto

// Step: encrypt the plaintexts with the Aislado passkey and produce an IsolatedEnvelope.
fun encryptAislado(
    plaintexts: Map<String, String>,
    passkeyAislado: MutableState<String>,
): IsolatedCredacCrypto.IsolatedEnvelope {
    // Read at call time, so the latest typed passkey is used; it is passed on as a char array.
    val pwd = passkeyAislado.value
    return IsolatedCredacCrypto.encryptIsolated(plaintexts, pwd.toCharArray())
}
