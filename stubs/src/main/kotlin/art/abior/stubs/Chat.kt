// Stand-in for the app's backend server, for local runs and tests: chat REST. Rooms of the caller with
// their participants and last message, room history (newest first, with the caller's wrapped key for
// encrypted messages), contacts (members and agents of the caller's emprendimientos), direct rooms,
// encrypted posts, tool confirmations, and the per-user chat public keys.
package art.abior.stubs

import com.google.gson.JsonObject
import java.security.MessageDigest

object Chat {
    fun routes(srv: StubServer) = with(srv) {
        val store = store

        fun participante(tipo: String, id: String): JsonObject? = when (tipo) {
            "user" -> store.get(Store.USERS, id)?.let { u -> obj("tipo" to "user", "id" to id, "alias" to store.userName(u), "avatar_url" to null) }
            else -> store.get("desar/agentes", id)?.let { a ->
                obj("tipo" to "agente", "id" to id, "alias" to (a.str("alias") ?: ""), "avatar_url" to null, "responde" to (a.bool("responde") ?: a.bool("activo")),
                    "proveedor" to a.str("proveedor"), "modo_confirmacion" to a.str("modo_confirmacion"))
            }
        }

        fun roomView(r: JsonObject): JsonObject {
            val v = r.copy()
            v.add("participantes", arr(r.ids("users").mapNotNull { participante("user", it) } + r.ids("agentes").mapNotNull { participante("agente", it) }))
            val last = store.items("chat/messages").lastOrNull { it.str("room") == r.str("id") }
            v.add("last_message", last?.let {
                obj("id" to it.str("id"), "content" to (if (it.bool("is_encrypted") == true) "" else it.str("content") ?: ""), "created" to it.str("created"),
                    "tipo_mensaje" to it.str("tipo_mensaje"), "is_encrypted" to (it.bool("is_encrypted") ?: false), "remitente_alias" to (it.str("remitente_alias") ?: ""))
            })
            return v
        }

        fun myRoom(c: Call, id: String): JsonObject =
            store.get("chat/rooms", id)?.takeIf { c.uid in it.ids("users") } ?: fail(404, "Sala no encontrada.")

        fun messageView(m: JsonObject, viewer: String): JsonObject = m.copy().also {
            it.remove("wrapped_deks")
            it.addProperty("my_wrapped_dek_b64", realtime.wrappedFor(m, viewer))
        }

        route("GET", "chat/rooms/") { c ->
            arr(store.items("chat/rooms").filter { c.uid in it.ids("users") }
                .sortedByDescending { r -> store.items("chat/messages").lastOrNull { it.str("room") == r.str("id") }?.str("created") ?: r.str("created_at") }
                .map { roomView(it) })
        }
        route("GET", "chat/rooms/{id}/messages/") { c ->
            val r = myRoom(c, c.p("id"))
            arr(store.items("chat/messages").filter { it.str("room") == r.str("id") }.reversed().map { messageView(it, c.uid) })
        }
        route("GET", "chat/contactos/") { c ->
            val myEmps = store.items("perms/gafetes").filter { it.str("user") == c.uid && it.bool("activo") != false }.mapNotNull { it.str("emprendimiento") }.toSet()
            val emps = c.q("emprendimiento")?.let { setOf(it) intersect myEmps } ?: myEmps
            val users = store.items("perms/gafetes").filter { it.str("emprendimiento") in emps && it.bool("activo") != false }
                .mapNotNull { it.str("user") }.filter { it != c.uid }.distinct().mapNotNull { participante("user", it) }
            val agents = store.items("desar/agentes").filter { it.str("emprendimiento") in emps && it.bool("activo") != false }
                .mapNotNull { participante("agente", it.str("id")!!) }
            var out = users + agents
            c.q("tipo")?.let { t -> out = out.filter { it.str("tipo") == t || (t == "agent" && it.str("tipo") == "agente") } }
            c.q("search")?.let { s -> out = out.filter { it.str("alias")?.contains(s, ignoreCase = true) == true } }
            arr(out)
        }
        route("POST", "chat/rooms/abrir-con-contacto/") { c ->
            val tipo = c.body.str("tipo") ?: "user"
            val id = c.body.str("id") ?: throw HttpError(400, obj("id" to listOf("Este campo es requerido.")))
            val kind = if (tipo == "user") "user" else "agente"
            val other = participante(kind, id) ?: fail(404, "Contacto no encontrado.")
            val field = if (kind == "user") "users" else "agentes"
            val existing = store.items("chat/rooms").firstOrNull { r ->
                r.str("tipo") == "directo" && c.uid in r.ids("users") && id in r.ids(field) &&
                    r.ids("users").size + r.ids("agentes").size == 2
            }
            val room = existing ?: store.add("chat/rooms", obj("name" to other.str("alias"), "tipo" to "directo",
                "users" to (if (kind == "user") listOf(c.uid, id) else listOf(c.uid)), "agentes" to (if (kind == "user") emptyList() else listOf(id)),
                "emprendimiento" to (store.find(id)?.str("emprendimiento")), "e2ee_mode" to "plain", "e2ee_activated_at" to null), c.uid)
            roomView(room)
        }
        route("POST", "chat/messages/encrypted/") { c ->
            val b = c.body
            val room = myRoom(c, b.str("room") ?: fail(400, "room requerido"))
            val m = realtime.storeMessage(room, c.me, obj("content" to "", "is_encrypted" to true, "ciphertext_b64" to b.str("ciphertext"),
                "iv_b64" to b.str("iv"), "wrapped_deks" to (b.get("wrapped_deks") ?: arr(emptyList()))))
            created(messageView(m, c.uid))
        }
        route("POST", "chat/messages/{id}/resolver-confirmacion/") { c ->
            val m = store.get("chat/messages", c.p("id")) ?: fail(404, "Mensaje no encontrado.")
            myRoom(c, m.str("room")!!)
            val decision = c.body.str("decision") ?: throw HttpError(400, obj("decision" to listOf("Este campo es requerido.")))
            val meta = m.objOrNull("tool_metadata") ?: obj().also { m.add("tool_metadata", it) }
            meta.addProperty("status", decision)
            meta.addProperty("resuelto_por", c.uid)
            meta.addProperty("resuelto_at", nowIso())
            messageView(m, c.uid)
        }

        // Chat keys: one per user; the fingerprint is the SHA-256 of the PEM as the app computes it.
        fun fingerprint(pem: String) = MessageDigest.getInstance("SHA-256").digest(pem.toByteArray()).joinToString(":") { "%02x".format(it) }
        fun myKey(c: Call) = store.items("chat/e2ee-keys").firstOrNull { it.str("user") == c.uid }
        route("GET", "chat/e2ee/me/key/") { c -> myKey(c) ?: fail(404, "Sin clave publicada.") }
        route("POST", "chat/e2ee/me/key/") { c ->
            val pem = c.body.str("public_key_pem") ?: throw HttpError(400, obj("public_key_pem" to listOf("Este campo es requerido.")))
            myKey(c)?.let { store.delete("chat/e2ee-keys", it.str("id")!!) }
            val k = store.add("chat/e2ee-keys", c.body.copy().put("user", c.uid).put("key_version", 1).put("fingerprint_sha256", fingerprint(pem)))
            created(k)
        }
        route("PUT", "chat/e2ee/me/key/") { c ->
            val k = myKey(c) ?: fail(404, "Sin clave publicada.")
            val changes = c.body.copy()
            changes.str("public_key_pem")?.let { changes.addProperty("fingerprint_sha256", fingerprint(it)) }
            changes.addProperty("key_version", (k.num("key_version") ?: 1.0).toInt() + 1)
            store.patch("chat/e2ee-keys", k.str("id")!!, changes)
        }
        route("GET", "chat/e2ee/rooms/{room_id}/keys/") { c ->
            val r = myRoom(c, c.p("room_id"))
            obj("participants" to r.ids("users").mapNotNull { u ->
                store.items("chat/e2ee-keys").firstOrNull { it.str("user") == u }?.let { obj("kind" to "user", "id" to u, "public_key_pem" to it.str("public_key_pem")) }
            })
        }
    }
}
