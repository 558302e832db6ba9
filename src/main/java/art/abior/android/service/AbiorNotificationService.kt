/*
 * Keeps one token-authenticated WebSocket open to the backend push endpoint and turns incoming
 * "push" frames into system notifications, realtime flow events or scheduled alarms. onCreate
 * creates the channels, posts the persistent status notification and calls connect. connect
 * fetches the token on IO and hands the URL to the main-looper handler, which opens the socket.
 * Failures and closes go through scheduleReconnect, whose delay doubles per attempt and resets on
 * a successful open. unreadCount and lastStatus are shared by the message path, the periodic
 * backend refresh and the status notification, which is redrawn from both whenever either changes.
 */
package art.abior.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import art.abior.android.BuildConfig
import art.abior.android.MainActivity
import art.abior.android.R
import art.abior.android.data.alarm.AlarmScheduler
import art.abior.android.data.alarm.AlarmSync
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.data.network.BackendReachableSignal
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.data.realtime.FeedPublicacionCreatedEvent
import art.abior.android.data.realtime.NotaUpdatedEvent
import art.abior.android.data.realtime.PreparacionChangedEvent
import art.abior.android.util.NotificationIcons

import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import java.net.URLEncoder
import java.time.OffsetDateTime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

/**
 * Servicio en foreground que mantiene una conexion WebSocket al
 * endpoint de push, autenticada por token (query param), recibe
 * push en tiempo real y muestra notificaciones del sistema.
 *
 * Esta version incluye:
 *   - Foreground notification persistente con estado (Conectado / Reconectando...)
 *   - Push notifications con icono Abior y BigTextStyle
 *   - Reconexion automatica con backoff exponencial (1s, 2s, 4s, ... max 60s)
 */
class AbiorNotificationService : Service() {

    companion object {
        const val PREFS = "abior_push_prefs"
        const val KEY_ENABLED = "push_enabled"
        const val KEY_USER_ID = "user_id"
        const val CHANNEL_FG_ID = "abior_fg_service"
        const val CHANNEL_PUSH_ID = "abior_push_messages"
        const val CHANNEL_CHAT_ID = "abior_chat_messages"
        const val FG_NOTIF_ID = 1001
        // Tinte (negro) de las notificaciones del sistema.
        const val ABIOR_COLOR = 0xFF000000.toInt()
        /**
         * Only the first "http" is swapped, so an https base becomes wss and an http base becomes
         * ws; connect appends the token as a query parameter.
         */
        val WS_URL = "${BuildConfig.API_BASE_URL.replaceFirst("http", "ws")}/ws/push/"

        // Contador atomico para IDs de notificacion.
        private val nextPushId = AtomicInteger(2000)

        /**
         * The flag is set before starting because connect stops the service when it reads false;
         * onCreate calls startForeground at once, as a foreground-started service must.
         */
        fun start(context: Context) {
            context.getSharedPreferences(PREFS, MODE_PRIVATE)
                .edit().putBoolean(KEY_ENABLED, true).apply()
            val intent = Intent(context, AbiorNotificationService::class.java)
            context.startForegroundService(intent)
        }

        /**
         * Clearing the flag first makes any later connect call stop the service rather than open a
         * socket.
         */
        fun stop(context: Context) {
            context.getSharedPreferences(PREFS, MODE_PRIVATE)
                .edit().putBoolean(KEY_ENABLED, false).apply()
            context.stopService(Intent(context, AbiorNotificationService::class.java))
        }

        /**
         * A missing key counts as enabled, the same default connect uses, so pushes are on until
         * stop is called.
         */
        fun isEnabled(context: Context) =
            context.getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_ENABLED, true)
    }

    private var webSocket: WebSocket? = null
    private var client: OkHttpClient? = null
    /**
     * Current backoff in ms: scheduleReconnect waits this long and then doubles it up to
     * maxReconnectDelay, and onOpen resets it to 1000.
     */
    private var reconnectDelay = 1000L // ms
    private val maxReconnectDelay = 60_000L // 60s
    /**
     * Bound to the main looper, so reconnects, count refreshes and socket opening run on the main
     * thread whichever thread posted them.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so scheduleReconnect and onDestroy can remove the pending reconnect by
     * identity.
     */
    private val reconnectRunnable = Runnable { connect() }
    /**
     * Count shown in the foreground notification; incremented locally for each handled push and
     * overwritten by the backend value on refresh.
     */
    private var unreadCount = 0
    /**
     * Saved so a count-only change can redraw the foreground notification without altering its
     * status text.
     */
    private var lastStatus = "Conectando..."

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createChannels()
        // The foreground channel must already exist when this notification is posted, which is why
        // createChannels runs first.
        startForeground(FG_NOTIF_ID, buildForegroundNotification("Conectando..."))
        // A 30-second ping keeps the idle socket alive and detects dead connections; a read
        // timeout of 0 disables the timeout so a quiet socket is not dropped between pushes.
        client = OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
        connect()
        // Starts the five-minute count refresh; its first run happens as soon as the main looper
        // is free.
        handler.post(refreshCountRunnable)
    }

    /**
     * Sticky start asks the system to recreate the service after it is killed; since connection
     * work lives in onCreate, repeated start calls on a running service do not open a second
     * socket.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        super.onDestroy()
        // Removing both callbacks keeps the handler from reconnecting or refreshing once the
        // service is gone.
        handler.removeCallbacks(reconnectRunnable)
        handler.removeCallbacks(refreshCountRunnable)
        webSocket?.close(1000, "Service destroyed")
        webSocket = null
        // Shutting down the dispatcher's executor lets OkHttp's worker threads end once their
        // running calls finish.
        client?.dispatcher?.executorService?.shutdown()
        client = null
    }

    // ── Conteo de notificaciones ────────────────────────────────

    private fun refreshUnreadCount() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val resp = ApiClient.api.getUnreadNotificationsCount()
                if (resp.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    val body = resp.body() as? Map<String, Any>
                    // "count" is read first, then "unread", and 0 when neither is a number:
                    // {"unread": 3} gives 3, while a body with neither key resets the count to 0.
                    // An unsuccessful response keeps the old value.
                    val count = (body?.get("count") as? Number)?.toInt()
                        ?: (body?.get("unread") as? Number)?.toInt()
                        ?: 0
                    // The notification is redrawn only when the value changed, and the redraw is
                    // posted to the main looper.
                    if (count != unreadCount) {
                        unreadCount = count
                        handler.post { updateForegroundStatus(lastStatus) }
                    }
                }
            } catch (_: Exception) {
                // No actualizar contador — se mantiene el ultimo valor conocido
            }
        }
    }

    private val refreshCountRunnable = object : Runnable {
        override fun run() {
            refreshUnreadCount()
            // Reposts itself every 300000 ms, so the refresh repeats until onDestroy removes it.
            handler.postDelayed(this, 300_000) // cada 5 min
        }
    }

    // ── Conexion WS ────────────────────────────────────────────

    private fun connect() {
        // Chequear pushEnabled antes de conectar
        if (!getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_ENABLED, true)) {
            // The first connect and every backoff retry pass this check, so clearing the flag
            // stops the service at its next attempt.
            stopSelf()
            return
        }
        // Obtencion del token fuera del main thread — toda la logica en IO
        GlobalScope.launch(Dispatchers.IO) {
            // Consulta previa del perfil; cualquier error se ignora
            try { ApiClient.api.getProfile() } catch (_: Exception) {}
            // A failed or blank token is handled like a failed connection and goes through the
            // backoff, so retries slow to one per minute.
            val token = try { ApiClient.getTokenOnce() } catch (_: Exception) { null }
            if (token.isNullOrBlank()) {
                handler.post { scheduleReconnect() }
                return@launch
            }
            // The token is URL-encoded because it travels in the query string.
            val url = "$WS_URL?token=${URLEncoder.encode(token, "UTF-8")}"
            // The socket is opened on the main looper, the same thread the reconnect runnable runs
            // on.
            handler.post { openWebSocket(url) }
        }
    }

    private fun openWebSocket(url: String) {
        val req = Request.Builder().url(url).build()
        webSocket = client?.newWebSocket(req, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                // A successful open resets the backoff, so the next failure retries after 1 second
                // again.
                reconnectDelay = 1000L
                updateForegroundStatus("Conectado")
                // Actualizar conteo al reconectar
                refreshUnreadCount()
                // Avisar que el backend es alcanzable.
                BackendReachableSignal.fire()
                // Sincronizar alarmas desde el backend al conectar.
                GlobalScope.launch(Dispatchers.IO) {
                    AlarmSync.syncFromBackend(applicationContext)
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleMessage(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) {
                // The retry status is shown before the wait starts; the wait used is the delay
                // value before scheduleReconnect doubles it.
                updateForegroundStatus("Reconectando...")
                scheduleReconnect()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the server's close frame with a normal close (1000) completes the
                // handshake, after which onClosed runs.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // Any close of the current socket retries through the backoff. A socket closed by
                // onDestroy is no longer current and stays closed.
                if (this@AbiorNotificationService.webSocket === webSocket) {
                    updateForegroundStatus("Reconectando...")
                    scheduleReconnect()
                }
            }
        })
    }

    private fun scheduleReconnect() {
        // Removing first keeps at most one reconnect pending. Traced delays: 1, 2, 4, 8, 16, 32 s,
        // then 60 s from then on, because 64 s is capped.
        handler.removeCallbacks(reconnectRunnable)
        handler.postDelayed(reconnectRunnable, reconnectDelay)
        // Backoff exponencial: duplicar hasta maxReconnectDelay
        reconnectDelay = (reconnectDelay * 2).coerceAtMost(maxReconnectDelay)
    }

    /**
     * Runs for every text frame; only "type" "push" is handled, events are checked in the order
     * below, and a parse error drops the frame without touching the count.
     */
    private fun handleMessage(text: String) {
        try {
            val json = JSONObject(text)
            val type = json.optString("type", "")
            if (type != "push") return

            // optString returns the fallback only for a missing key, so ifBlank also turns an
            // empty or blank title into "Abior".
            val titulo = json.optString("titulo", "Abior").ifBlank { "Abior" }
            val cuerpo = json.optString("cuerpo", "")
            val evento = json.optString("evento", "")
            val extra  = json.optJSONObject("extra")
            // With no "extra" object these are all null, which later sends nivel through the ?:
            // "notif" fallback; with "extra" present but no "nivel" the value is an empty string
            // instead.
            val clickUrl = extra?.optString("click_url", "")
            val nivel = extra?.optString("nivel", "")
            val recordatorioId = extra?.optString("recordatorio_id", "")
            // fecha_hora del payload WS es la fuente para schedulear.
            // Si vacio, fallback a ahora (inmediato).
            val fechaHoraWs = extra?.optString("fecha_hora", "")

            Log.i("AbiorPush", "Recibido evento=$evento titulo=$titulo nivel=$nivel recId=$recordatorioId")

            // preparacion_changed: se emite al SharedFlow, sin notificacion.
            if (evento == "preparacion_changed") {
                // Blank ids become null so collectors can tell an absent id from a real one;
                // motivo stays an empty string when absent.
                val ev = PreparacionChangedEvent(
                    motivo = extra?.optString("motivo", "") ?: "",
                    gafeteId = extra?.optString("gafete_id", "")?.ifBlank { null },
                    emprendimientoId = extra?.optString("emprendimiento_id", "")?.ifBlank { null },
                )
                AppRealtimeEvents.preparacionChanged.tryEmit(ev)
                return
            }

            // nota_updated: emitir SIEMPRE al SharedFlow, con origin_session_id para dedup.
            if (evento == "nota_updated") {
                val ev = NotaUpdatedEvent(
                    id = extra?.optString("id", "") ?: "",
                    alias = extra?.optString("alias", "") ?: "",
                    updated = extra?.optString("updated", "") ?: "",
                    originSessionId = extra?.optString("origin_session_id", "") ?: "",
                )
                AppRealtimeEvents.notaUpdated.tryEmit(ev)
                return
            }

            // Nueva publicacion del Feed: NO genera notificacion; solo avisa
            // al Feed via el SharedFlow.
            if (evento == "feed.publicacion_created") {
                val ev = FeedPublicacionCreatedEvent(
                    publicacionId = extra?.optString("publicacion_id", "") ?: "",
                    emprendimientoId = extra?.optString("emprendimiento_id", "")?.ifBlank { null },
                    articuloId = extra?.optString("articulo_id", "")?.ifBlank { null },
                )
                AppRealtimeEvents.feedPublicacionCreated.tryEmit(ev)
                return
            }

            // status_changed: el deep link se construye desde url o desde tipo/object_id.
            val isStatusChanged = evento == "status_changed"
            if (isStatusChanged) {
                val tipo = extra?.optString("tipo", "")?.ifBlank { null }
                val objectId = extra?.optString("object_id", "")?.ifBlank { null }
                val largeIconUrl = extra?.optString("large_icon_url", "")?.ifBlank { null }
                // url relativa del WS
                val backendUrl = extra?.optString("url", "")?.ifBlank { null }
                val cruceClickUrl = when {
                    !backendUrl.isNullOrBlank() -> "${BuildConfig.API_BASE_URL}$backendUrl"
                    !tipo.isNullOrBlank() && !objectId.isNullOrBlank() -> "abior://$tipo/$objectId"
                    else -> clickUrl
                }
                // Always shown with nivel "notif", so a status change is never silent whatever
                // nivel the payload carries.
                showNotification(titulo, cuerpo, evento, cruceClickUrl, "notif", largeIconUrl)
                unreadCount++
                updateForegroundStatus(lastStatus)
                // The local increment updates the count at once; the refresh two seconds later
                // replaces it with the backend's number.
                handler.postDelayed({ refreshUnreadCount() }, 2000)
                return
            }

            // mensaje_chat: notificacion en el canal de chat.
            if (evento == "mensaje_chat") {
                // Avatar circular del remitente como large icon.
                val avatarUrl = extra?.optString("sender_avatar_url", "")?.ifBlank { null }
                // abior://chat/<room_id>
                val roomId = extra?.optString("room_id", "")?.ifBlank { null }
                val chatClickUrl = if (!roomId.isNullOrBlank()) "abior://chat/$roomId" else clickUrl
                showChatNotification(titulo, cuerpo, evento, chatClickUrl, avatarUrl, roomId)
                unreadCount++
                updateForegroundStatus(lastStatus)
                handler.postDelayed({ refreshUnreadCount() }, 2000)
                return
            }

            // Recordatorio nivel=alarma: schedule via AlarmScheduler.
            if (evento == "recordatorio" && nivel == "alarma" && !recordatorioId.isNullOrBlank()) {
                // Only alarm-level reminders with an id come here; other reminders fall to the
                // generic branch. This path posts no notification itself unless scheduling reports
                // PermissionRequired, yet the count below is still incremented.
                val scheduler = AlarmScheduler(applicationContext)
                // Usar fecha_hora del WS si existe; fallback a ahora (inmediato) si vacio.
                val triggerAt = if (!fechaHoraWs.isNullOrBlank()) fechaHoraWs else OffsetDateTime.now().toString()
                // The fecha_hora string is passed on as received; when absent, the current time
                // makes the alarm due right away.
                val result = scheduler.schedule(
                    RecordatorioAlarma(
                        id = recordatorioId,
                        alias = titulo,
                        desc = cuerpo,
                        fechaHoraIso = triggerAt,
                        nivel = "alarma",
                    )
                )
                // Si PermissionRequired, fallback: mostrar notif normal (nunca crash).
                if (result is AlarmScheduler.ScheduleResult.PermissionRequired) {
                    Log.w("AbiorPush", "AlarmScheduler PermissionRequired -> fallback notif normal")
                    val largeIconUrlFb = extra?.optString("large_icon_url", "")?.ifBlank { null }
                    showNotification(titulo, cuerpo, evento, clickUrl, "notif", largeIconUrlFb)
                }
            } else {
                // Resto de tipos: notificacion normal por nivel (con logo grande de Abior)
                val largeIconUrl = extra?.optString("large_icon_url", "")?.ifBlank { null }
                // nivel is null only when "extra" is missing; an empty nivel passes through and
                // gets high priority, since only "info" is lowered.
                showNotification(titulo, cuerpo, evento, clickUrl, nivel ?: "notif", largeIconUrl)
            }
            // Reached from the alarm and generic branches; the three flow events returned earlier
            // and never change the count.
            unreadCount++
            updateForegroundStatus(lastStatus)
            // Refrescar conteo desde el backend (fuente de verdad) para corregir drift
            handler.postDelayed({ refreshUnreadCount() }, 2000)
        } catch (_: Exception) {
            // mensaje malformado — ignorar
        }
    }

    // ── Notificaciones del sistema ─────────────────────────────

    /**
     * Muestra la notificacion de un mensaje de chat.
     * El avatar del remitente rinde como largeIcon circular junto a la notificacion.
     *
     * @param avatarUrl URL del avatar del remitente (sender_avatar_url del WS extra),
     *                  puede ser null → fallback a logo Abior.
     */
    private fun showChatNotification(
        title: String,
        body: String,
        evento: String,
        clickUrl: String?,
        avatarUrl: String?,
        roomId: String?,
    ) {
        // Cargar avatar de forma asincrona y luego construir la notificacion.
        GlobalScope.launch(Dispatchers.IO) {
            // The download runs on IO; a missing URL or failed load falls back to the Abior logo,
            // and if that is null too no large icon is set.
            val avatarBitmap = downloadAvatarBitmap(avatarUrl)
            val largeIcon = avatarBitmap ?: defaultAvatarBitmap()
            // Pasar al hilo principal para NotificationCompat.Builder.
            withContext(Dispatchers.Main) {
                buildAndShowChat(title, body, clickUrl, largeIcon, roomId)
            }
        }
    }

    /** Descarga la imagen de la URL y devuelve un Bitmap circular. Null si falla. */
    private suspend fun downloadAvatarBitmap(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        return try {
            // allowHardware(false) keeps Coil from returning a hardware bitmap, so the
            // BitmapDrawable's bitmap can go into a notification; the circle crop also applies to
            // generic large icons loaded through this method.
            val imageRequest = ImageRequest.Builder(applicationContext)
                .data(url)
                .allowHardware(false)
                .transformations(CircleCropTransformation())
                .build()
            // A new loader is built on each call.
            val imageLoader = ImageLoader(applicationContext)
            val result = imageLoader.execute(imageRequest)
            (result.drawable as? BitmapDrawable)?.bitmap
        } catch (_: Throwable) {
            null
        }
    }

    // Avatar de respaldo del remitente cuando no hay avatar_url o la descarga falla.
    private fun defaultAvatarBitmap(): Bitmap? = NotificationIcons.abiorLogoLargeIcon(this)

    /** Construye y muestra la notificacion de chat con el avatar dado. Debe llamarse en Main thread. */
    private fun buildAndShowChat(title: String, body: String, clickUrl: String?, largeIcon: Bitmap?, roomId: String?) {
        // Both branches add NEW_TASK, needed to start an activity from outside an activity
        // context; CLEAR_TOP brings an existing instance of the target to the top.
        val intent = if (!clickUrl.isNullOrBlank()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        } else {
            Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        // Pasar el room_id como extra.
        if (!roomId.isNullOrBlank()) {
            intent.putExtra("room_id", roomId)
        }
        // The room's hash as request code keeps one PendingIntent per room, and
        // FLAG_UPDATE_CURRENT refreshes its extras with the latest message; without a room,
        // request code 0 is used.
        val pending = PendingIntent.getActivity(
            this, roomId?.hashCode() ?: 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_CHAT_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ABIOR_COLOR)
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        val notif = builder
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        val nm = getSystemService(NotificationManager::class.java)!!
        // The same room gives the same id, so a new message replaces that room's earlier
        // notification; without a room each message takes a fresh id from the counter (2001, 2002,
        // ...).
        val notifId = if (!roomId.isNullOrBlank()) roomId.hashCode() else nextPushId.incrementAndGet()
        nm.notify(notifId, notif)
    }

    /**
     * Without a large icon URL the notification is built at once on the caller's thread; with one,
     * download and build move to a coroutine and the notification appears after the image loads or
     * fails.
     */
    private fun showNotification(title: String, body: String, evento: String, clickUrl: String?, nivel: String = "notif", largeIconUrl: String? = null) {
        // Si hay largeIconUrl cargar la imagen async,
        // si no, usar el logo de Abior como largeIcon local.
        if (largeIconUrl.isNullOrBlank()) {
            val largeIcon = NotificationIcons.abiorLogoLargeIcon(this)
            buildAndShowGeneric(title, body, evento, clickUrl, nivel, largeIcon)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                val bitmap = downloadAvatarBitmap(largeIconUrl)
                    ?: NotificationIcons.abiorLogoLargeIcon(this@AbiorNotificationService)
                withContext(Dispatchers.Main) {
                    buildAndShowGeneric(title, body, evento, clickUrl, nivel, bitmap)
                }
            }
        }
    }

    private fun buildAndShowGeneric(title: String, body: String, evento: String, clickUrl: String?, nivel: String, largeIcon: Bitmap?) {
        val intent = if (!clickUrl.isNullOrBlank()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).apply {
                // Unlike the chat path, this deep-link intent has no CLEAR_TOP.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        // Every generic notification uses request code 0, so two whose intents have the same
        // target share one PendingIntent.
        val pending = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // "info" gets low priority and is marked silent below; every other value, including an
        // empty one, gets high priority.
        val priority = if (nivel == "info") {
            NotificationCompat.PRIORITY_LOW
        } else {
            NotificationCompat.PRIORITY_HIGH
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_PUSH_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ABIOR_COLOR)
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        val notif = builder
            .setPriority(priority)
            .apply {
                if (nivel == "info") {
                    setSilent(true)
                }
            }
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        val nm = getSystemService(NotificationManager::class.java)!!
        // Each generic push takes a new id from the shared counter, so pushes stack rather than
        // replace each other; FG_NOTIF_ID 1001 lies below the counter's start of 2000.
        val notifId = nextPushId.incrementAndGet()
        nm.notify(notifId, notif)
    }

    /** Notificacion persistente del foreground service. */
    private fun buildForegroundNotification(status: String): Notification {
        val intent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Example: status "Conectado" with unreadCount 3 gives "Conectado · Notificaciones: 3"; at
        // 0 only the status shows.
        val text = if (unreadCount > 0) {
            "$status · Notificaciones: $unreadCount"
        } else {
            status
        }
        val largeIcon = NotificationIcons.abiorLogoLargeIcon(this)
        val builder = NotificationCompat.Builder(this, CHANNEL_FG_ID)
            .setContentTitle("Abior")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ABIOR_COLOR)
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        // Ongoing and silent so the persistent notification cannot be swiped away and does not
        // alert on each status redraw.
        return builder
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setSilent(true)
            .setContentIntent(intent)
            .build()
    }

    /**
     * Reposting under FG_NOTIF_ID replaces the foreground notification in place; callers that only
     * change the count pass lastStatus back unchanged.
     */
    private fun updateForegroundStatus(status: String) {
        lastStatus = status
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.notify(FG_NOTIF_ID, buildForegroundNotification(status))
    }

    /**
     * Creating a channel that already exists leaves its importance and the user's settings as they
     * are, so changing importance here reaches only new installs; calling this on every onCreate
     * is harmless.
     */
    private fun createChannels() {
        val nm = getSystemService(NotificationManager::class.java)!!

        // Canal del foreground service — minimiza la intrusion en el status bar
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_FG_ID,
                "Abior conectado",
                NotificationManager.IMPORTANCE_MIN
            ).apply {
                description = "Mantiene Abior escuchando notificaciones en segundo plano."
                setShowBadge(false)
            }
        )

        // Canal de notificaciones visibles — IMPORTANCE_HIGH para heads-up banner
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_PUSH_ID,
                "Notificaciones de Abior",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Eventos del Ejecutor de Agentes, recordatorios, autorizaciones."
            }
        )

        // Canal de chat: HIGH (heads-up banner), con luces y vibración,
        // puntito en el ícono.
        nm.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CHAT_ID,
                "Mensajes de chat",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Mensajes nuevos de tus chats y conversaciones con agentes."
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
            }
        )
    }

}
