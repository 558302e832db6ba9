// Stand-in for the app's backend server, for local runs and tests: the two sockets. The chat socket
// /ws/chat/drawer/<room>?token= stores each message and sends it to the room's sockets; the push
// socket /ws/push/?token= carries `{type: "push", titulo, cuerpo, evento, extra}` frames for changes
// the app shows (status changes, chat messages, notes, feed posts, reminders that come due).
package art.abior.stubs

import com.google.gson.JsonObject
import io.javalin.Javalin
import io.javalin.websocket.WsContext
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Realtime(private val srv: StubServer) {
    private class Sock(val ctx: WsContext, val userId: String, val roomId: String?)

    private val push = ConcurrentHashMap<String, Sock>()
    private val chat = ConcurrentHashMap<String, Sock>()
    private val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "abior-stubs-reminders").apply { isDaemon = true } }
    private val store get() = srv.store

    fun install(app: Javalin) {
        app.ws("/ws/push") { ws ->
            ws.onConnect { ctx ->
                val u = synchronized(srv.lock) { srv.auth.userFor(ctx.queryParam("token")) }
                if (u == null) ctx.closeSession(4401, "token_not_valid")
                else push[ctx.sessionId()] = Sock(ctx, u.str("id")!!, null)
            }
            ws.onClose { ctx -> push.remove(ctx.sessionId()) }
            ws.onError { ctx -> push.remove(ctx.sessionId()) }
        }
        app.ws("/ws/chat/drawer/{room}") { ws ->
            ws.onConnect { ctx -> synchronized(srv.lock) { chatConnect(ctx) } }
            ws.onMessage { ctx -> synchronized(srv.lock) { chat[ctx.sessionId()]?.let { chatMessage(it, ctx.message()) } } }
            ws.onClose { ctx -> chat.remove(ctx.sessionId()) }
            ws.onError { ctx -> chat.remove(ctx.sessionId()) }
        }
        timer.scheduleWithFixedDelay({ runCatching { synchronized(srv.lock) { fireDueReminders() } } }, 1, 1, TimeUnit.SECONDS)
    }

    fun shutdown() {
        timer.shutdownNow()
        (push.values + chat.values).forEach { runCatching { it.ctx.closeSession(1001, "server stopping") } }
    }

    // ── Chat ────────────────────────────────────────────────────────────────────────────────────

    private fun chatConnect(ctx: WsContext) {
        val u = srv.auth.userFor(ctx.queryParam("token")) ?: return ctx.closeSession(4401, "token_not_valid")
        val uid = u.str("id")!!
        val key = ctx.pathParam("room")
        var room = store.get("chat/rooms", key) ?: store.items("chat/rooms").firstOrNull { it.str("name") == key }
        if (room == null) room = store.add("chat/rooms", obj("name" to key, "users" to listOf(uid), "agentes" to emptyList<String>(),
            "tipo" to "grupal", "e2ee_mode" to "plain", "e2ee_activated_at" to null), uid)
        if (uid !in room.ids("users")) return ctx.closeSession(4403, "not a member")
        chat[ctx.sessionId()] = Sock(ctx, uid, room.str("id"))
        // The app learns the conversation id from a "sistema" frame.
        send(ctx, obj("conversacion_id" to room.str("id"), "message" to "${store.userName(u)} se conectó a ${room.str("name")}",
            "message_id" to "", "roomName" to room.str("name"), "user_id" to null, "username" to "sistema",
            "timestamp" to nowIso(), "tipo_mensaje" to "sistema", "tool_metadata" to obj(), "is_encrypted" to false))
    }

    private fun chatMessage(s: Sock, raw: String) {
        val parsed = runCatching { parseJson(raw) }.getOrNull()
        val text = if (parsed != null && parsed.isJsonObject) parsed.asJsonObject.let { it.str("message") ?: it.str("content") ?: it.str("text") } else raw
        if (text.isNullOrBlank()) return
        val room = store.get("chat/rooms", s.roomId!!) ?: return
        val u = store.get(Store.USERS, s.userId) ?: return
        storeMessage(room, u, obj("content" to text, "is_encrypted" to false))
    }

    /** Stores a message of [u] in [room], sends it to the room's sockets and pushes it to the other members. */
    fun storeMessage(room: JsonObject, u: JsonObject, fields: JsonObject): JsonObject {
        val name = store.userName(u)
        val m = store.add("chat/messages", obj("room" to room.str("id"), "user" to u.str("id"), "agente" to null, "username" to name,
            "tipo_mensaje" to "texto", "tool_metadata" to obj(), "remitente_tipo" to "user", "remitente_alias" to name,
            "remitente_avatar_url" to null).merge(fields), u.str("id"))
        for (s in chat.values.filter { it.roomId == room.str("id") }) send(s.ctx, chatFrame(room, m, s.userId))
        val preview = if (m.bool("is_encrypted") == true) "🔒 Mensaje cifrado" else m.str("content") ?: ""
        pushTo(room.ids("users").filter { it != u.str("id") }, name, preview, "mensaje_chat",
            obj("room_id" to room.str("id"), "sender_avatar_url" to null))
        return m
    }

    /** The wrapped key of [m] meant for [userId], if the message is encrypted. */
    fun wrappedFor(m: JsonObject, userId: String): String? =
        m.list("wrapped_deks").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }
            .firstOrNull { (it.str("recipient_kind") ?: "user") == "user" && it.str("recipient_id") == userId }?.str("wrapped_dek")

    private fun chatFrame(room: JsonObject, m: JsonObject, viewer: String) = obj(
        "conversacion_id" to room.str("id"), "message" to (m.str("content") ?: ""), "message_id" to m.str("id"),
        "roomName" to room.str("name"), "user_id" to m.str("user"), "agente_id" to m.str("agente"), "username" to m.str("username"),
        "timestamp" to m.str("created"), "tipo_mensaje" to m.str("tipo_mensaje"), "tool_metadata" to (m.objOrNull("tool_metadata") ?: obj()),
        "is_encrypted" to (m.bool("is_encrypted") ?: false), "ciphertext_b64" to m.str("ciphertext_b64"), "iv_b64" to m.str("iv_b64"),
        "my_wrapped_dek_b64" to wrappedFor(m, viewer),
    )

    // ── Push ────────────────────────────────────────────────────────────────────────────────────

    fun pushTo(userIds: Collection<String>, titulo: String, cuerpo: String, evento: String, extra: JsonObject) {
        val frame = obj("type" to "push", "titulo" to titulo, "cuerpo" to cuerpo, "evento" to evento, "extra" to extra)
        for (s in push.values) if (s.userId in userIds) send(s.ctx, frame)
    }

    private fun send(ctx: WsContext, frame: JsonObject) {
        runCatching { ctx.send(gson.toJson(frame)) }
    }

    /** Users concerned by a record: members of its emprendimiento, its creator and the users it names. */
    fun audience(rec: JsonObject): Set<String> {
        val out = LinkedHashSet<String>()
        rec.str("emprendimiento")?.let { e -> store.items("perms/gafetes").filter { it.str("emprendimiento") == e && it.bool("activo") != false }.mapNotNullTo(out) { it.str("user") } }
        for (k in listOf("created_by", "usuario", "user", "asignado_a", "asignado_por", "revisor", "responsable")) rec.str(k)?.let { if (store.collectionOf(it) == Store.USERS) out += it }
        return out
    }

    /** A status change: a notification row and a `status_changed` push for everyone concerned but the actor. */
    fun statusChanged(call: Call, coll: String, rec: JsonObject, field: String) {
        val tipo = modelName(coll)
        val alias = store.aliasOf(rec) ?: tipo
        val url = "/$coll/${rec.str("id")}/"
        val cuerpo = "${call.user?.let { store.userName(it) } ?: "Alguien"} cambió $field a ${rec.str(field)}"
        val users = audience(rec) - setOfNotNull(call.user?.str("id"))
        for (u in users) store.add("utils/notificaciones", obj("usuario" to u, "descripcion" to "$alias: $cuerpo", "tipo_evento" to "status_changed",
            "leida" to false, "url" to url, "content_type_str" to tipo, "object_id" to rec.str("id")))
        pushTo(users, alias, cuerpo, "status_changed", obj("tipo" to tipo, "object_id" to rec.str("id"), "url" to url, "large_icon_url" to null))
    }

    fun notaUpdated(call: Call, nota: JsonObject) {
        pushTo(audience(nota), nota.str("alias") ?: "Nota", "Nota actualizada", "nota_updated",
            obj("id" to nota.str("id"), "alias" to nota.str("alias"), "updated" to nota.str("updated"), "origin_session_id" to (call.sessionId ?: "")))
    }

    fun preparacionChanged(motivo: String, gafeteId: String?, emprendimiento: String?, users: Collection<String>) {
        pushTo(users, "Preparación", motivo, "preparacion_changed", obj("motivo" to motivo, "gafete_id" to gafeteId, "emprendimiento_id" to emprendimiento))
    }

    /** Reminders whose time has come: marked fired, notified and pushed (`nivel`, `recordatorio_id`, `fecha_hora`). */
    private fun fireDueReminders() {
        val now = OffsetDateTime.now()
        for (r in store.items("utils/recordatorios")) {
            if (r.bool("disparado") == true || r.bool("activo") == false || r.bool("descartado") == true) continue
            val at = r.str("fecha_hora")?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() } ?: continue
            if (at.isAfter(now)) continue
            r.addProperty("disparado", true)
            val owner = r.str("usuario") ?: r.str("created_by") ?: continue
            val alias = r.str("alias") ?: "Recordatorio"
            store.add("utils/notificaciones", obj("usuario" to owner, "descripcion" to alias, "tipo_evento" to "recordatorio", "leida" to false,
                "url" to "/utils/recordatorios/${r.str("id")}/", "content_type_str" to "recordatorio", "object_id" to r.str("id")))
            pushTo(listOf(owner), alias, r.str("desc") ?: "", "recordatorio",
                obj("nivel" to (r.str("nivel") ?: "notif"), "recordatorio_id" to r.str("id"), "fecha_hora" to r.str("fecha_hora")))
        }
    }

    companion object {
        /** "desar/tareas" → "tarea", "desar/quehaceres" → "quehacer", "compras/requisiciones" → "requisicion". */
        fun modelName(coll: String): String {
            val last = coll.substringAfterLast('/')
            return if (Regex(".*[rnldsz]es$").matches(last)) last.dropLast(2) else last.removeSuffix("s")
        }
    }
}
