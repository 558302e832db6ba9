/*
 * Fills a Compose-observed message list for one chat room. On creation it reads the access token
 * to get the current user id, loads history, opens the websocket, and then collects incoming
 * frames. Incoming frames are skipped if their messageId is already listed. Encrypted frames are
 * decrypted with the session private key or replaced by a lock placeholder. Sending uses the
 * websocket in "plain" mode and the repository's encrypted call otherwise, and the socket is
 * disconnected when the view model is cleared.
 */
package art.abior.android.ui.chat

import android.util.Base64
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import art.abior.android.data.api.ApiClient
import art.abior.android.data.api.ChatWebSocket
import art.abior.android.data.e2ee.ChatKeySession
import art.abior.android.data.e2ee.ChatMessageCrypto
import art.abior.android.data.local.TokenStore
import art.abior.android.data.model.ChatMessage
import art.abior.android.data.repository.ChatRepository
import kotlinx.coroutines.launch

class ChatViewModel(
    private val chatRepo: ChatRepository,
    private val tokenStore: TokenStore,
    private val roomName: String,
    private val roomId: String,
    private val e2eeMode: String = "plain"
) : ViewModel() {

    /**
     * Holds history first, then live frames in arrival order, and each change triggers
     * recomposition.
     */
    val messages = mutableStateListOf<ChatMessage>()
    /**
     * Starts blank and is set only from a "sistema" frame carrying a conversation id, so a plain
     * send before that frame passes a blank id.
     */
    var conversacionId: String by mutableStateOf("")
        private set
    var connected: Boolean by mutableStateOf(false)
        private set
    var currentUserId: String? by mutableStateOf(null)
        private set
    var historyError: String? by mutableStateOf(null)
        private set
    var sendError: String? by mutableStateOf(null)
        private set

    private val ws = ChatWebSocket()

    init {
        viewModelScope.launch {
            tokenStore.getAccessTokenOnce()?.let { token ->
                currentUserId = decodeUserId(token)
            }
            // History is loaded before connecting, so live frames append after it and frames
            // repeating a history messageId are dropped by the check below.
            loadHistory()
            connectWs()

            launch {
                ws.messages.collect { msg ->
                    if (msg.username == "sistema" && msg.conversacionId.isNotBlank()) {
                        conversacionId = msg.conversacionId
                    }
                    // A blank messageId is never treated as a duplicate, while a repeated
                    // non-blank id such as "42" is added only once.
                    if (msg.messageId.isNotBlank() &&
                        messages.any { it.messageId == msg.messageId }
                    ) return@collect

                    // Decryption is tried only when both ciphertext and IV are present; any other
                    // frame is shown as received.
                    val rendered = if (msg.isEncrypted && msg.ciphertextB64 != null && msg.ivB64 != null) {
                        val priv = ChatKeySession.privateKey
                        val plain = when {
                            priv == null -> "🔒 Mensaje cifrado — configura el cifrado para leer"
                            msg.myWrappedDekB64 == null -> "🔒 Mensaje cifrado — sin wrap personal"
                            else -> try {
                                ChatMessageCrypto.decryptMessage(
                                    msg.ciphertextB64, msg.ivB64, msg.myWrappedDekB64, priv
                                )
                            } catch (_: Exception) {
                                "🔒 No se pudo descifrar"
                            }
                        }
                        // Only the text is replaced, and the other fields of the frame stay as
                        // received.
                        msg.copy(message = plain)
                    } else msg

                    messages.add(rendered)
                }
            }
        }
    }

    /**
     * The history list is reversed before appending, so a result of [newest, older] is shown as
     * [older, newest].
     */
    private suspend fun loadHistory() {
        chatRepo.getHistory(roomId)
            .onSuccess { history ->
                messages.addAll(history.reversed())
            }
            .onFailure { e ->
                Log.e("ChatViewModel", "loadHistory fallo", e)
                // On failure the list is left unchanged and the error text is exposed to the UI.
                historyError = e.message ?: "No se pudo cargar el historial"
            }
    }

    private fun connectWs() {
        // The lambda builds the URL when the socket connects, so the token is read then, and a
        // missing token throws inside it.
        ws.connect {
            val token = tokenStore.getAccessTokenOnce()
                ?: throw IllegalStateException("No access token available")
            ApiClient.wsUrl(roomName, token)
        }
        // Set right after connect is called, without waiting for the socket to open.
        connected = true
    }

    fun sendMessage(text: String) {
        if (text.isBlank()) return
        sendError = null
        // Any mode other than "plain" takes the encrypted path.
        if (e2eeMode == "plain") {
            ws.send(text, roomName, conversacionId)
        } else {
            // Without a private key the send is refused and an error is shown instead.
            if (ChatKeySession.privateKey == null) {
                sendError = "Configura el cifrado en este dispositivo (Mi cuenta → Cifrado E2E del chat)."
                return
            }
            viewModelScope.launch {
                chatRepo.sendEncryptedMessage(roomId, text)
                    .onFailure { e ->
                        sendError = e.message ?: "No se pudo enviar el mensaje cifrado"
                    }
            }
        }
    }

    fun resolverConfirmacion(messageId: String, decision: String, onResult: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // Only a successful call updates the local copy, but onResult receives the outcome
            // either way.
            val ok = chatRepo.resolverConfirmacion(messageId, decision).isSuccess
            if (ok) {
                // Store the decision as the local copy's status.
                val idx = messages.indexOfFirst { it.messageId == messageId }
                if (idx >= 0) {
                    val cur = messages[idx]
                    // A new map and a new message are stored, so the state list sees a replaced
                    // element.
                    val newMeta = cur.toolMetadata.toMutableMap()
                    newMeta["status"] = decision
                    messages[idx] = cur.copy(toolMetadata = newMeta)
                }
            }
            onResult(ok)
        }
    }

    private fun decodeUserId(jwt: String): String? {
        return try {
            // The second dot-separated segment is the JWT payload, and a token without one throws
            // and yields null.
            val base64 = jwt.split(".")[1]
            val payload = String(Base64.decode(base64, Base64.URL_SAFE))
            // Tries user_id as a quoted string first, then as a bare number, so {"user_id":17}
            // gives "17".
            val match = Regex("\"user_id\"\\s*:\\s*\"([^\"]+)\"").find(payload)
                ?: Regex("\"user_id\"\\s*:\\s*(\\d+)").find(payload)
            match?.groupValues?.get(1)
        } catch (_: Exception) {
            null
        }
    }

    fun cleanup() {
        ws.disconnect()
    }

    override fun onCleared() {
        cleanup()
        super.onCleared()
    }
}
