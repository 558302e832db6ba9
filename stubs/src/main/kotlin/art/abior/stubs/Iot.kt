// Stand-in for the app's backend server, for local runs and tests: devices and keys. IoT devices from
// models (with their sensors and actuators), commands logged and applied to actuator state, agent
// authorisations, device config, rule dry-runs; and the key material of credacs (user keypairs,
// per-gafete wrapped keys and grants, access requests, escrow and agent keypairs), kept as opaque
// strings, with server-side keypairs generated where the server owns the key.
package art.abior.stubs

import com.google.gson.JsonObject
import java.security.KeyPairGenerator
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Base64

/**
 * A "credac_access_request" notification for [user] about an access request or a course's pending
 * grant ([contentType] tells which), as the app's inbox opens them.
 */
fun Store.credacNotice(user: String?, text: String, contentType: String, objectId: String?) {
    if (user != null) add("utils/notificaciones", obj("usuario" to user, "descripcion" to text, "tipo_evento" to "credac_access_request",
        "leida" to false, "content_type_str" to contentType, "object_id" to objectId))
}

object Iot {
    private fun newPublicKeyPem(): String {
        val kp = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val b64 = Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(kp.public.encoded)
        return "-----BEGIN PUBLIC KEY-----\n$b64\n-----END PUBLIC KEY-----"
    }

    /** A server-owned public key as the app's credac code reads one: Base64 of its X.509 bytes. */
    private fun newPublicKeyB64(): String =
        Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public.encoded)

    fun routes(srv: StubServer) = with(srv) {
        val store = store
        fun rec(c: Call, coll: String) = visible(c, coll, c.p("id"))
        fun myGafetes(uid: String) = store.items("perms/gafetes").filter { it.str("user") == uid && it.bool("activo") != false }

        // ── devices ────────────────────────────────────────────────────────────────────────────
        route("POST", "desar/disp-modelos/{id}/instanciar/") { c ->
            val m = rec(c, "desar/disp-modelos")
            val b = c.body
            if (b.str("alias").isNullOrBlank()) throw HttpError(400, obj("alias" to listOf("Este campo es requerido.")))
            val d = store.add("desar/dispositivos", obj("alias" to b.str("alias"), "emprendimiento" to (b.str("emprendimiento") ?: m.str("emprendimiento")),
                "responsable" to (b.str("responsable") ?: c.uid), "desc_breve" to b.str("desc_breve"), "desc" to m.str("desc"), "ref" to b.str("ref"), "api_url" to b.str("api_url"),
                "modelo" to m.str("id"), "driver_key" to (m.str("driver_key") ?: "mqtt_native"), "polling_interval_seconds" to 300, "online" to false,
                "status" to "pendiente", "device_token" to newId().replace("-", "")), c.uid)
            m.list("sensors_template").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.forEach { t ->
                store.add("desar/sensores", t.copy().put("dispositivo", d.str("id")).also { if (it.str("name") == null) it.addProperty("name", t.str("code") ?: "Sensor") }, c.uid)
            }
            m.list("actuadores_template").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.forEach { t ->
                store.add("desar/actuadores", t.copy().put("dispositivo", d.str("id")).put("estado_actual", obj()).also {
                    if (it.str("name") == null) it.addProperty("name", t.str("code") ?: "Actuador"); if (it.str("tipo") == null) it.addProperty("tipo", "on_off") }, c.uid)
            }
            created(store.view("desar/dispositivos", d))
        }
        // Devices registered without a model still carry the fields the app reads as non-null.
        store.decorate["desar/dispositivos"] = { _, v ->
            v.remove("device_token")
            if (v.str("driver_key") == null) v.addProperty("driver_key", "mqtt_native")
            if (v.num("polling_interval_seconds") == null) v.addProperty("polling_interval_seconds", 300)
            if (v.bool("online") == null) v.addProperty("online", false)
        }

        /** Applies a command to an actuator and logs it; returns the log row. */
        fun command(c: Call, d: JsonObject, act: JsonObject, payload: JsonObject, tipo: String): JsonObject {
            val estado = (act.objOrNull("estado_actual") ?: obj()).copy().merge(payload).put("actualizado_at", nowIso())
            store.patch("desar/actuadores", act.str("id")!!, obj("estado_actual" to estado))
            val gafete = myGafetes(c.uid).firstOrNull { it.str("emprendimiento") == d.str("emprendimiento") }
            return store.add("desar/log-comandos-iot", obj("timestamp" to nowIso(), "dispositivo" to d.str("id"), "actuador" to act.str("id"), "comando_payload" to payload,
                "ejecutor_gafete" to gafete?.str("id"), "ejecutor_tipo" to tipo, "resultado" to if (d.bool("online") == true) "enviado" else "encolado",
                "error_mensaje" to null, "duracion_ms" to 0), c.uid)
        }
        route("POST", "desar/dispositivos/{id}/comando/") { c ->
            val d = rec(c, "desar/dispositivos")
            val code = c.body.str("actuador_code") ?: throw HttpError(400, obj("actuador_code" to listOf("Este campo es requerido.")))
            val act = store.items("desar/actuadores").firstOrNull { it.str("dispositivo") == d.str("id") && (it.str("code") == code || it.str("id") == code) }
                ?: fail(404, "El dispositivo no tiene el actuador $code.")
            val log = command(c, d, act, obj("accion" to c.body.str("accion"), "valor" to c.body.get("valor")), "humano")
            obj("ok" to true, "log_id" to log.str("id"), "resultado" to log.str("resultado"), "actuador" to act.str("id"),
                "estado_actual" to store.get("desar/actuadores", act.str("id")!!)!!.get("estado_actual"))
        }
        route("POST", "desar/procedpasos/{id}/dispatch-iot/") { c ->
            val p = rec(c, "desar/procedpasos")
            val act = store.get("desar/actuadores", p.str("iot_actuador") ?: "") ?: fail(400, "El paso no tiene actuador IoT.")
            val d = store.get("desar/dispositivos", act.str("dispositivo") ?: "") ?: fail(400, "El actuador no tiene dispositivo.")
            val payload = c.body.objOrNull("override_payload") ?: p.objOrNull("iot_comando_payload") ?: obj()
            val log = command(c, d, act, payload, "procedimiento")
            obj("ok" to true, "log_id" to log.str("id"), "resultado" to log.str("resultado"), "payload" to payload, "esperar_segundos" to p.num("iot_esperar_segundos")?.toInt())
        }
        route("GET", "desar/dispositivos/{id}/config/") { c ->
            val d = rec(c, "desar/dispositivos")
            val id = d.str("id")!!
            val base = "abior/${d.str("emprendimiento") ?: "dispositivos"}/$id"
            val model = store.get("desar/disp-modelos", d.str("modelo") ?: "")
            obj("dispositivo" to id, "driver_key" to (d.str("driver_key") ?: "mqtt_native"),
                "mqtt" to (d.objOrNull("api_extra")?.objOrNull("mqtt")?.copy() ?: obj()).merge(obj("client_id" to id, "username" to id, "password" to d.str("device_token"),
                    "topic_lecturas" to "$base/lecturas", "topic_comandos" to "$base/comandos", "topic_estado" to "$base/estado")),
                "rest_examples" to obj("comando" to "POST ${c.origin}/api/desar/dispositivos/$id/comando/ {\"actuador_code\": \"...\", \"accion\": \"...\"}"),
                "firmware_snippet" to model?.str("firmware_template")?.replace("{{dispositivo_id}}", id)?.replace("{{token}}", d.str("device_token") ?: ""))
        }
        route("POST", "desar/dispositivos/{id}/autorizar-agente/") { c ->
            val d = rec(c, "desar/dispositivos")
            val g = c.body.str("gafete_agente_id") ?: throw HttpError(400, obj("gafete_agente_id" to listOf("Este campo es requerido.")))
            store.items("desar/autorizaciones-agente").filter { it.str("dispositivo") == d.str("id") && it.str("gafete_agente") == g }.forEach { store.delete("desar/autorizaciones-agente", it.str("id")!!) }
            val a = store.add("desar/autorizaciones-agente", obj("dispositivo" to d.str("id"), "gafete_agente" to g, "dispositivo_nivel" to c.body.str("dispositivo_nivel"),
                "actuadores" to (c.body.get("actuadores") ?: arr(emptyList())), "autorizado_por" to c.uid), c.uid)
            store.view("desar/autorizaciones-agente", a)
        }
        route("GET", "desar/dispositivos/{id}/agentes-autorizados/") { c ->
            val d = rec(c, "desar/dispositivos")
            arr(store.items("desar/autorizaciones-agente").filter { it.str("dispositivo") == d.str("id") }.map { a ->
                store.view("desar/autorizaciones-agente", a).also { v -> store.find(store.find(a.str("gafete_agente"))?.str("agente"))?.let { v.addProperty("agente_alias", store.aliasOf(it)) } }
            })
        }
        route("POST", "desar/reglas/{id}/probar/") { c ->
            val r = rec(c, "desar/reglas")
            val lectura = store.items("desar/lecturas").filter { it.str("sensor") == r.str("sensor") }.maxByOrNull { it.str("timestamp") ?: it.str("created_at") ?: "" }
            val valor = lectura?.num("valor") ?: return@route obj("ok" to false, "dry_run" to true, "estado" to "sin_lecturas", "error" to "El sensor no tiene lecturas.")
            val min = r.num("umbral_min"); val max = r.num("umbral_max")
            val cumple = when (r.str("operador")?.lowercase()) {
                ">", "gt", "mayor", "mayor_que" -> min != null && valor > min
                ">=", "gte", "mayor_igual" -> min != null && valor >= min
                "<", "lt", "menor", "menor_que" -> (max ?: min) != null && valor < (max ?: min)!!
                "<=", "lte", "menor_igual" -> (max ?: min) != null && valor <= (max ?: min)!!
                "==", "eq", "igual" -> min != null && valor == min
                "!=", "neq", "distinto" -> min != null && valor != min
                "entre", "between", "rango", "dentro" -> min != null && max != null && valor in min..max
                "fuera", "outside", "fuera_de_rango" -> min != null && max != null && (valor < min || valor > max)
                else -> return@route obj("ok" to false, "dry_run" to true, "valor_evaluado" to valor, "estado" to "error", "error" to "Operador desconocido: ${r.str("operador")}")
            }
            val cooldown = r.str("last_triggered_at")?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }
                ?.plusSeconds((r.num("cooldown_segundos") ?: 60.0).toLong())?.isAfter(OffsetDateTime.now(ZoneOffset.UTC)) ?: false
            val activa = r.bool("activa") != false
            val dispara = activa && cumple && !cooldown
            store.patch("desar/reglas", r.str("id")!!, obj("last_evaluated_at" to nowIso()))
            obj("ok" to true, "dry_run" to true, "valor_evaluado" to valor, "cumple_condicion" to cumple, "en_cooldown" to cooldown, "en_histeresis" to false,
                "se_dispararia" to dispara, "estado" to when { !activa -> "inactiva"; cooldown -> "en_cooldown"; dispara -> "se_dispararia"; else -> "no_cumple" }, "error" to null)
        }

        // ── user keypairs ──────────────────────────────────────────────────────────────────────
        fun keypairOf(uid: String?) = store.items("desar/userkeypairs").firstOrNull { it.str("user") == uid }
        route("GET", "desar/userkeypair/me/") { c -> keypairOf(c.uid)?.let { store.view("desar/userkeypairs", it) } ?: fail(404, "Sin llave maestra.") }
        route("POST", "desar/userkeypair/setup/") { c ->
            val b = c.body
            for (k in listOf("public_key", "encrypted_private_key", "kdf_salt")) if (b.str(k).isNullOrBlank()) throw HttpError(400, obj(k to listOf("Este campo es requerido.")))
            keypairOf(c.uid)?.let { fail(400, "La llave maestra ya está configurada.") }
            created(store.view("desar/userkeypairs", store.add("desar/userkeypairs", b.copy().put("user", c.uid).also {
                if (it.str("kdf_algorithm") == null) it.addProperty("kdf_algorithm", "PBKDF2-SHA256")
                if (it.num("kdf_iterations") == null) it.addProperty("kdf_iterations", 600_000)
            }, c.uid)))
        }
        route("GET", "desar/userkeypair/gafete/{gafeteId}/pubkey/") { c ->
            val g = store.get("perms/gafetes", c.p("gafeteId")) ?: fail(404, "Gafete no encontrado.")
            val kp = keypairOf(g.str("user")) ?: fail(404, "El usuario no tiene llave maestra.")
            obj("gafete" to g.str("id"), "user" to g.str("user"), "public_key" to kp.str("public_key"))
        }

        // ── credacs ────────────────────────────────────────────────────────────────────────────
        fun grants(credac: String) = store.items("desar/credac-grants").filter { g ->
            g.str("credac") == credac && g.str("expires_at")?.let { it > nowIso() } != false
        }
        fun putGrant(c: Call, credac: String, gafete: String, dek: String?, minutes: Int?, curso: String? = null): JsonObject {
            store.items("desar/credac-grants").filter { it.str("credac") == credac && it.str("gafete") == gafete }.forEach { store.delete("desar/credac-grants", it.str("id")!!) }
            return store.add("desar/credac-grants", obj("credac" to credac, "gafete" to gafete, "encrypted_dek" to dek, "granted_by" to c.uid, "granted_by_curso_id" to curso,
                "expires_at" to minutes?.let { OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(it.toLong()).toString() }), c.uid)
        }
        fun adminOf(c: Call, credac: JsonObject) {
            if (credac.str("created_by") != c.uid && credac.str("user_admin") != c.uid) fail(403, "Solo quien administra la credencial puede hacer esto.")
        }
        beforeCreate["desar/credacs"] = { c, k ->
            if (k.str("user_admin") == null) k.addProperty("user_admin", c.uid)
            if (k.str("tipo_acceso") == null) k.addProperty("tipo_acceso", "personal")
        }
        afterCreate["desar/credacs"] = { c, k ->
            val g = myGafetes(c.uid).firstOrNull { it.str("emprendimiento") == k.str("emprendimiento") } ?: myGafetes(c.uid).firstOrNull()
            if (g != null) putGrant(c, k.str("id")!!, g.str("id")!!, k.str("encrypted_dek_creador"), null)
        }
        store.decorate["desar/credacs"] = { _, v -> listOf("ciphertexts", "encrypted_dek_creador", "encrypted_dek_for_escrow").forEach { v.remove(it) } }
        route("GET", "desar/credacs/{id}/cipher/") { c ->
            val k = rec(c, "desar/credacs")
            val mine = myGafetes(c.uid).mapNotNull { it.str("id") }.toSet()
            val g = grants(k.str("id")!!).firstOrNull { it.str("gafete") in mine }
            val mio = g != null || k.str("created_by") == c.uid
            // An aislado credac has no DEK: its passkey alone opens it.
            val dek = g?.str("encrypted_dek") ?: (if (k.str("created_by") == c.uid) k.str("encrypted_dek_creador") else null)
            if (dek == null && !(mio && k.str("tipo_acceso") == "personal_aislado")) fail(403, "No tienes acceso a esta credencial.")
            obj("ciphertexts" to (k.objOrNull("ciphertexts") ?: obj()), "encrypted_dek" to dek, "kdf_salt" to k.str("kdf_salt"),
                "kdf_iterations" to k.num("kdf_iterations")?.toInt(), "kdf_algorithm" to k.str("kdf_algorithm"))
        }
        route("POST", "desar/credacs/{id}/grant/") { c ->
            val k = rec(c, "desar/credacs")
            adminOf(c, k)
            val gafete = c.body.str("gafete") ?: c.body.str("gafete_id") ?: throw HttpError(400, obj("gafete" to listOf("Este campo es requerido.")))
            store.get("perms/gafetes", gafete) ?: fail(404, "Gafete no encontrado.")
            val g = putGrant(c, k.str("id")!!, gafete, c.body.str("encrypted_dek") ?: c.body.str("wrapped_dek"), c.body.num("expires_at_minutes")?.toInt())
            created(obj("ok" to true, "credac" to k.str("id"), "gafete" to gafete, "expires_at" to g.str("expires_at")))
        }
        route("GET", "desar/credacs/{id}/grants/") { c ->
            val k = rec(c, "desar/credacs")
            arr(grants(k.str("id")!!).map { g ->
                val gf = store.get("perms/gafetes", g.str("gafete") ?: "")
                val u = store.find(gf?.str("user"))
                obj("gafete_id" to g.str("gafete"), "gafete_alias" to u?.let { "${store.userName(it)} · ${gf?.str("rol")}" }, "user_email" to u?.str("email"),
                    "user_first_name" to u?.str("nombre"), "user_last_name" to u?.str("apellidos"), "created_at" to g.str("created_at"), "granted_by_curso_id" to g.str("granted_by_curso_id"))
            })
        }
        route("DELETE", "desar/credacs/{id}/revoke/{gafeteId}/") { c ->
            val k = rec(c, "desar/credacs")
            adminOf(c, k)
            val gone = store.items("desar/credac-grants").filter { it.str("credac") == k.str("id") && it.str("gafete") == c.p("gafeteId") }
            if (gone.isEmpty()) fail(404, "Ese gafete no tiene acceso.")
            gone.forEach { store.delete("desar/credac-grants", it.str("id")!!) }
            obj("revoked" to true, "gafete" to c.p("gafeteId"))
        }
        route("POST", "desar/credacs/{id}/opt-in-escrow/") { c ->
            val k = rec(c, "desar/credacs")
            adminOf(c, k)
            val dek = c.body.str("encrypted_dek_for_escrow") ?: throw HttpError(400, obj("encrypted_dek_for_escrow" to listOf("Este campo es requerido.")))
            store.patch("desar/credacs", k.str("id")!!, obj("escrow" to true, "encrypted_dek_for_escrow" to dek))
            obj("ok" to true, "escrow" to true)
        }

        // access requests: `mine` = made by my gafetes, `for_me` = on credacs I administer
        store.decorate["desar/credac-access-requests"] = { r, v ->
            store.find(r.str("credac"))?.let { v.addProperty("credac_tipo_acceso", it.str("tipo_acceso")); v.addProperty("emprendimiento", it.str("emprendimiento")) }
            store.find(store.find(r.str("requester"))?.str("user"))?.let { u ->
                v.addProperty("requester_user_id", u.str("id")); v.addProperty("requester_user_email", u.str("email"))
                v.addProperty("requester_user_first_name", u.str("nombre")); v.addProperty("requester_user_last_name", u.str("apellidos"))
            }
        }
        route("GET", "desar/credac-access-requests/") { c ->
            val mine = myGafetes(c.uid).mapNotNull { it.str("id") }.toSet()
            var rows = store.items("desar/credac-access-requests")
            if (c.q("mine") == "true") rows = rows.filter { it.str("requester") in mine }
            if (c.q("for_me") == "true") rows = rows.filter { r -> store.find(r.str("credac"))?.let { it.str("created_by") == c.uid || it.str("user_admin") == c.uid } == true }
            list(c, "desar/credac-access-requests", rows)
        }
        route("POST", "desar/credacs/{id}/request-access/") { c ->
            val k = rec(c, "desar/credacs")
            val gafete = myGafetes(c.uid).firstOrNull { it.str("emprendimiento") == k.str("emprendimiento") } ?: fail(403, "No eres miembro de este emprendimiento.")
            val previous = store.items("desar/credac-access-requests").filter { it.str("credac") == k.str("id") && it.str("requester") == gafete.str("id") }
            if (previous.any { it.bool("block_future_requests") == true }) fail(403, "El administrador bloqueó nuevas solicitudes.")
            if (previous.any { it.str("status") == "pending" }) fail(400, "Ya tienes una solicitud pendiente.")
            val r = store.add("desar/credac-access-requests", obj("credac" to k.str("id"), "credac_alias" to k.str("alias"), "requester" to gafete.str("id"),
                "message" to (c.body.str("message") ?: ""), "status" to "pending", "block_future_requests" to false), c.uid)
            store.credacNotice(k.str("user_admin") ?: k.str("created_by"), "${store.userName(c.me)} pide acceso a ${k.str("alias")}", "desar.credacaccessrequest", r.str("id"))
            created(store.view("desar/credac-access-requests", r))
        }
        fun resolve(c: Call, coll: String, changes: JsonObject): JsonObject {
            val r = rec(c, coll)
            if (r.str("status") != "pending") fail(400, "La solicitud ya está ${r.str("status")}.")
            return update(c, coll, r.str("id")!!, changes.put("resolved_by", c.uid).put("resolved_at", nowIso()))
        }
        route("POST", "desar/credac-access-requests/{id}/approve/") { c ->
            val r = rec(c, "desar/credac-access-requests")
            adminOf(c, store.find(r.str("credac")) ?: fail(404, "Credencial no encontrada."))
            val dek = c.body.str("encrypted_dek") ?: throw HttpError(400, obj("encrypted_dek" to listOf("Este campo es requerido.")))
            val v = resolve(c, "desar/credac-access-requests", obj("status" to "approved"))
            putGrant(c, r.str("credac")!!, r.str("requester")!!, dek, null)
            v
        }
        route("POST", "desar/credac-access-requests/{id}/reject/") { c ->
            val r = rec(c, "desar/credac-access-requests")
            adminOf(c, store.find(r.str("credac")) ?: fail(404, "Credencial no encontrada."))
            resolve(c, "desar/credac-access-requests", obj("status" to "rejected", "rejection_message" to (c.body.str("message") ?: ""),
                "block_future_requests" to (c.body.bool("block_future_requests") ?: false)))
        }
        route("POST", "desar/credac-access-requests/{id}/cancel/") { c ->
            val r = rec(c, "desar/credac-access-requests")
            if (r.str("requester") !in myGafetes(c.uid).mapNotNull { it.str("id") }) fail(403, "Solo quien pidió el acceso puede cancelarlo.")
            resolve(c, "desar/credac-access-requests", obj("status" to "cancelled"))
        }
        route("POST", "desar/pending-curso-grants/{id}/approve/") { c ->
            val p = rec(c, "desar/pending-curso-grants")
            val dek = c.body.str("encrypted_dek") ?: throw HttpError(400, obj("encrypted_dek" to listOf("Este campo es requerido.")))
            val v = resolve(c, "desar/pending-curso-grants", obj("status" to "approved"))
            putGrant(c, p.str("credac")!!, p.str("requester")!!, dek, null, p.str("curso"))
            v
        }
        route("POST", "desar/pending-curso-grants/{id}/reject/") { c -> resolve(c, "desar/pending-curso-grants", obj("status" to "rejected")) }

        // escrow agent: the server owns its keypair; only the public half is returned
        route("POST", "desar/credac-escrow-agent/setup/") { c ->
            val emp = c.body.str("emprendimiento") ?: throw HttpError(400, obj("emprendimiento" to listOf("Este campo es requerido.")))
            store.items("desar/credac-escrow-agent").filter { it.str("emprendimiento") == emp }.forEach { store.delete("desar/credac-escrow-agent", it.str("id")!!) }
            created(store.add("desar/credac-escrow-agent", obj("emprendimiento" to emp, "public_key" to newPublicKeyB64(), "activo" to (c.body.bool("activo") ?: true),
                "activated_by" to c.uid), c.uid))
        }
        route("GET", "desar/credac-escrow-agent/for-emprendimiento/{empId}/") { c ->
            store.items("desar/credac-escrow-agent").firstOrNull { it.str("emprendimiento") == c.p("empId") } ?: fail(404, "Sin agente de custodia.")
        }
        route("PATCH", "desar/credac-escrow-agent/{id}/activate/") { c ->
            store.get("desar/credac-escrow-agent", c.p("id")) ?: fail(404, "Sin agente de custodia.")
            store.patch("desar/credac-escrow-agent", c.p("id"), obj("activo" to (c.body.bool("activo") ?: true), "activated_by" to c.uid))
        }

        // agents' keypairs and work summary
        fun agentKey(id: String) = store.items("desar/agente-keypairs").firstOrNull { it.str("agente") == id }
        route("POST", "desar/agentes/{id}/setup-credac-keypair/") { c ->
            val a = rec(c, "desar/agentes")
            agentKey(a.str("id")!!)?.let { store.delete("desar/agente-keypairs", it.str("id")!!) }
            created(store.add("desar/agente-keypairs", obj("agente" to a.str("id"), "public_key" to newPublicKeyPem(), "activated_by" to c.uid), c.uid))
        }
        route("GET", "desar/agentes/{id}/credac-keypair/") { c -> agentKey(rec(c, "desar/agentes").str("id")!!) ?: fail(404, "El agente no tiene llave.") }
        route("DELETE", "desar/agentes/{id}/credac-keypair/") { c ->
            val k = agentKey(rec(c, "desar/agentes").str("id")!!) ?: fail(404, "El agente no tiene llave.")
            store.delete("desar/agente-keypairs", k.str("id")!!)
            obj("deleted" to true, "agente" to c.p("id"))
        }
        route("GET", "desar/agentes/{id}/resumen-trabajo/") { c ->
            val a = rec(c, "desar/agentes")
            val aid = a.str("id")
            val gafetes = store.items("perms/gafetes").filter { it.str("agente") == aid }.mapNotNull { it.str("id") }.toSet()
            fun assigned(o: JsonObject) = o.str("owner_agente") == aid || o.str("agente") == aid || o.str("asignado_a") == aid || o.str("asignado_a") in gafetes
            val tareas = store.items("desar/tareas").filter(::assigned)
            val quehaceres = store.items("desar/quehaceres").filter(::assigned)
            val logs = store.items("desar/log-comandos-iot").filter { it.str("ejecutor_gafete") in gafetes }
            val msgs = store.items("chat/messages").filter { it.str("agente") == aid }
            obj("agente" to aid, "alias" to a.str("alias"), "tareas" to obj("total" to tareas.size, "por_status" to tareas.groupingBy { it.str("status") ?: "sin_iniciar" }.eachCount()),
                "quehaceres" to obj("total" to quehaceres.size, "por_status" to quehaceres.groupingBy { it.str("status") ?: "sin_iniciar" }.eachCount()),
                "comandos_iot" to logs.size, "mensajes_chat" to msgs.size,
                "ultima_actividad" to (tareas.map { it.str("updated_at") } + logs.map { it.str("timestamp") } + msgs.map { it.str("created") }).filterNotNull().maxOrNull())
        }
    }
}
