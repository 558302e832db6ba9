/*
 * connect launches on an IO scope, asks for the URL, opens the socket and stores it. Incoming
 * frames flow to messages, send writes through the stored socket, and disconnect closes it. Until
 * the launched coroutine has stored the socket, send writes nothing.
 */
package art.abior.android.data.api

import art.abior.android.data.model.ChatMessage
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Socket of one chat room (ws/chat/drawer/<room>). Every incoming frame is parsed as a
 * ChatMessage; outgoing frames carry the text with the room name and the conversation id.
 */
class ChatWebSocket {
    /**
     * A ping every 30 seconds keeps the connection checked, and a zero read timeout means an idle
     * room is never closed for silence.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()
    private var socket: WebSocket? = null

    /**
     * tryEmit from the listener thread never suspends. A frame that arrives while nothing collects
     * is not kept, and once 64 frames wait on a slow collector, further ones are dropped.
     */
    private val _messages = MutableSharedFlow<ChatMessage>(extraBufferCapacity = 64)
    val messages: Flow<ChatMessage> = _messages.asSharedFlow()

    /** The URL is asked for when connecting; if it cannot be built, no socket is opened. */
    fun connect(urlProvider: suspend () -> String) {
        scope.launch {
            val url = runCatching { urlProvider() }.getOrNull() ?: return@launch
            socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Frames that are not a chat message are dropped.
                    runCatching { gson.fromJson(text, ChatMessage::class.java) }.getOrNull()
                        ?.let { _messages.tryEmit(it) }
                }
            })
        }
    }

    fun send(text: String, roomName: String, conversacionId: String) {
        socket?.send(gson.toJson(mapOf("message" to text, "roomName" to roomName, "conversacion_id" to conversacionId)))
    }

    fun disconnect() {
        // 1000 is the WebSocket normal-closure code.
        socket?.close(1000, null)
        socket = null
    }
}
