// Stand-in for the app's backend server, for local runs and tests: accounts and sessions. Login with
// the 2FA challenge (codes are printed, not mailed), opaque random tokens shaped like a JWT (the chat
// screen reads `user_id` from the payload) with an expiry, refresh with rotation, register, profile,
// password change, 2FA setup/disable and trusted devices.
package art.abior.stubs

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

class Auth(private val srv: StubServer) {
    private class Token(val userId: String, val type: String, val expires: Long, val family: String)
    private class Challenge(val userId: String, val purpose: String, var code: String, var expires: Long, var attempts: Int = 0)

    private val tokens = HashMap<String, Token>()
    private val challenges = HashMap<String, Challenge>()
    val lastCode = HashMap<String, String>()
    private val random = SecureRandom()
    private val store get() = srv.store

    private val accessTtl = (System.getProperty("abior.stubs.accessTtlSeconds")?.toLongOrNull() ?: 1800L) * 1000
    private val refreshTtl = 7L * 24 * 3600 * 1000
    private val challengeTtl = 300

    // ── Users ───────────────────────────────────────────────────────────────────────────────────

    fun hash(password: String, salt: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    fun setPassword(u: JsonObject, password: String) {
        val salt = randomHex(8)
        u.addProperty("password_salt", salt)
        u.addProperty("password_hash", hash(password, salt))
    }

    fun checkPassword(u: JsonObject, password: String?): Boolean =
        password != null && u.str("password_hash") == hash(password, u.str("password_salt") ?: "")

    fun userByEmail(email: String?): JsonObject? =
        email?.trim()?.lowercase()?.let { e -> store.items(Store.USERS).firstOrNull { it.str("email")?.lowercase() == e } }

    fun newUser(email: String, password: String, nombre: String, apellidos: String): JsonObject {
        val u = obj("email" to email.trim().lowercase(), "nombre" to nombre, "apellidos" to apellidos, "is_staff" to false,
            "is_superuser" to false, "profile" to obj(), "twofa_enabled" to false, "twofa_enabled_at" to null)
        setPassword(u, password)
        return store.add(Store.USERS, u)
    }

    /** The user as UserProfileResponse reads it. */
    fun profile(u: JsonObject) = obj(
        "id" to u.str("id"), "email" to u.str("email"), "nombre" to (u.str("nombre") ?: ""), "apellidos" to (u.str("apellidos") ?: ""),
        "is_staff" to (u.bool("is_staff") ?: false), "is_superuser" to (u.bool("is_superuser") ?: false),
        "profile" to (u.objOrNull("profile") ?: obj()),
    )

    // ── Tokens ──────────────────────────────────────────────────────────────────────────────────

    private fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())

    private fun mint(userId: String, type: String, ttl: Long, family: String): String {
        val exp = System.currentTimeMillis() + ttl
        val payload = obj("token_type" to type, "user_id" to userId, "exp" to exp / 1000, "jti" to randomHex(8))
        val t = b64("""{"alg":"none","typ":"JWT"}""") + "." + b64(payload.toString()) + "." + randomHex(24)
        tokens[t] = Token(userId, type, exp, family)
        return t
    }

    fun issue(userId: String, family: String = randomHex(8)): JsonObject =
        obj("access" to mint(userId, "access", accessTtl, family), "refresh" to mint(userId, "refresh", refreshTtl, family))

    /** The user of a valid, unexpired access token (header `Bearer …` or the bare token), else null. */
    fun userFor(authorization: String?): JsonObject? {
        val t = authorization?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val tok = tokens[t] ?: return null
        if (tok.type != "access" || tok.expires < System.currentTimeMillis()) return null
        return store.get(Store.USERS, tok.userId)
    }

    private fun familyOf(call: Call): String? = call.ctx.header("Authorization")?.removePrefix("Bearer ")?.trim()?.let { tokens[it]?.family }

    /** Ends every session of the user except [keepFamily]. */
    private fun revokeOthers(userId: String, keepFamily: String?) {
        tokens.entries.removeIf { it.value.userId == userId && it.value.family != keepFamily }
    }

    // ── 2FA challenges ──────────────────────────────────────────────────────────────────────────

    private fun challenge(u: JsonObject, purpose: String): JsonObject {
        val id = newId()
        val c = Challenge(u.str("id")!!, purpose, "", 0)
        challenges[id] = c
        sendCode(u, c)
        return obj("challenge_id" to id, "expires_in" to challengeTtl)
    }

    private fun sendCode(u: JsonObject, c: Challenge) {
        c.code = "%06d".format(random.nextInt(1_000_000))
        c.expires = System.currentTimeMillis() + challengeTtl * 1000L
        c.attempts = 0
        lastCode[u.str("email")!!.lowercase()] = c.code
        println("[abior-stubs] 2FA code for ${u.str("email")} (${c.purpose}): ${c.code}")
    }

    /** Checks a code against a challenge of [purpose]; 410 when expired, 429 after five misses, 400 `invalid_code`. */
    private fun verify(body: JsonObject, purpose: String, userId: String? = null): Challenge {
        val id = body.str("challenge_id") ?: throw HttpError(400, obj("challenge_id" to listOf("Este campo es requerido.")))
        val c = challenges[id]?.takeIf { it.purpose == purpose && (userId == null || it.userId == userId) }
            ?: fail(400, "invalid_challenge")
        if (c.expires < System.currentTimeMillis()) { challenges.remove(id); fail(410, "expired") }
        if (c.attempts >= 5) fail(429, "Demasiados intentos.")
        if (body.str("code")?.trim() != c.code) { c.attempts++; throw HttpError(400, obj("detail" to "invalid_code", "code" to "invalid_code")) }
        challenges.remove(id)
        return c
    }

    private fun trustedDevice(u: JsonObject, deviceId: String?): JsonObject? = deviceId?.let { d ->
        store.items("auth/trusted-devices").firstOrNull {
            it.str("user") == u.str("id") && it.str("device_id") == d && (it.str("expires_at") ?: "") > nowIso()
        }
    }

    private fun deviceView(d: JsonObject) = obj(
        "id" to d.str("id"), "device_id" to d.str("device_id"), "device_name" to d.str("device_name"),
        "created_at" to d.str("created_at"), "expires_at" to d.str("expires_at"), "last_used_at" to d.str("last_used_at"),
    )

    // ── Routes ──────────────────────────────────────────────────────────────────────────────────

    fun routes() = with(srv) {
        route("POST", "auth/jwt/", open = true) { c ->
            val b = c.body
            val u = userByEmail(b.str("email") ?: b.str("username"))
            if (u == null || !checkPassword(u, b.str("password"))) fail(401, "No active account found with the given credentials")
            if (u.bool("twofa_enabled") == true) {
                val trusted = trustedDevice(u, c.deviceId)
                if (trusted == null) return@route obj("requires_2fa" to true).merge(challenge(u, "login"))
                trusted.addProperty("last_used_at", nowIso())
            }
            issue(u.str("id")!!).put("requires_2fa", false)
        }
        route("POST", "auth/jwt/refresh/", open = true) { c ->
            val t = c.body.str("refresh")
            val tok = t?.let { tokens[it] }
            if (tok == null || tok.type != "refresh" || tok.expires < System.currentTimeMillis() || store.get(Store.USERS, tok.userId) == null) {
                throw HttpError(401, obj("detail" to "Token is invalid or expired", "code" to "token_not_valid"))
            }
            tokens.remove(t)
            issue(tok.userId, tok.family)
        }
        route("POST", "auth/2fa/verify/", open = true) { c ->
            val ch = verify(c.body, "login")
            val u = store.get(Store.USERS, ch.userId) ?: fail(400, "invalid_challenge")
            if (c.body.bool("remember_device") == true && c.deviceId != null) {
                store.items("auth/trusted-devices").filter { it.str("user") == ch.userId && it.str("device_id") == c.deviceId }
                    .forEach { store.delete("auth/trusted-devices", it.str("id")!!) }
                store.add("auth/trusted-devices", obj("user" to ch.userId, "device_id" to c.deviceId,
                    "device_name" to (c.body.str("device_name") ?: c.deviceId), "last_used_at" to nowIso(),
                    "expires_at" to java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).plusDays(30).toString()))
            }
            issue(u.str("id")!!)
        }
        route("POST", "auth/2fa/resend/", open = true) { c ->
            val ch = challenges[c.body.str("challenge_id") ?: ""] ?: fail(400, "invalid_challenge")
            sendCode(store.get(Store.USERS, ch.userId)!!, ch)
            obj("expires_in" to challengeTtl)
        }
        route("POST", "auth/2fa/setup/") { c ->
            if (!checkPassword(c.me, c.body.str("password"))) throw HttpError(400, obj("detail" to "Contraseña incorrecta."))
            if (c.me.bool("twofa_enabled") == true) fail(400, "La verificación en dos pasos ya está activa.")
            challenge(c.me, "setup")
        }
        route("POST", "auth/2fa/setup-verify/") { c ->
            verify(c.body, "setup", c.uid)
            c.me.addProperty("twofa_enabled", true)
            c.me.addProperty("twofa_enabled_at", nowIso())
            obj("enabled" to true, "enabled_at" to c.me.str("twofa_enabled_at"))
        }
        route("POST", "auth/2fa/disable/") { c ->
            if (!checkPassword(c.me, c.body.str("password"))) throw HttpError(400, obj("detail" to "Contraseña incorrecta."))
            if (c.me.bool("twofa_enabled") != true) fail(400, "La verificación en dos pasos no está activa.")
            challenge(c.me, "disable")
        }
        route("POST", "auth/2fa/disable-verify/") { c ->
            verify(c.body, "disable", c.uid)
            c.me.addProperty("twofa_enabled", false)
            c.me.add("twofa_enabled_at", null)
            store.items("auth/trusted-devices").filter { it.str("user") == c.uid }.forEach { store.delete("auth/trusted-devices", it.str("id")!!) }
            obj("enabled" to false)
        }
        route("GET", "auth/2fa/status/") { c ->
            obj("enabled" to (c.me.bool("twofa_enabled") ?: false), "enabled_at" to c.me.str("twofa_enabled_at"),
                "trusted_devices" to store.items("auth/trusted-devices").filter { it.str("user") == c.uid }.map { deviceView(it) })
        }
        route("DELETE", "auth/2fa/trusted-devices/{id}/") { c ->
            val d = store.get("auth/trusted-devices", c.p("id"))?.takeIf { it.str("user") == c.uid } ?: fail(404, "No encontrado.")
            store.delete("auth/trusted-devices", d.str("id")!!)
            noContent()
        }
        route("POST", "auth/register/", open = true) { c ->
            val b = c.body
            val errors = JsonObject()
            val email = b.str("email")?.trim() ?: ""
            val password = b.str("password") ?: ""
            if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) errors.add("email", arr(listOf("Introduzca una dirección de correo electrónico válida.")))
            else if (userByEmail(email) != null) errors.add("email", arr(listOf("Ya existe un usuario con este email.")))
            if (password.length < 8) errors.add("password", arr(listOf("La contraseña debe tener al menos 8 caracteres.")))
            if ((b.str("nombre") ?: "").isBlank()) errors.add("nombre", arr(listOf("Este campo es requerido.")))
            if (errors.size() > 0) throw HttpError(400, errors)
            val u = newUser(email, password, b.str("nombre")!!.trim(), b.str("apellidos")?.trim() ?: "")
            created(profile(u))
        }
        route("GET", "auth/me/") { c -> profile(c.me) }
        route("PATCH", "auth/me/") { c ->
            val b = c.body
            for (k in listOf("nombre", "apellidos")) b.str(k)?.let { c.me.addProperty(k, it) }
            val prof = c.me.objOrNull("profile") ?: obj().also { c.me.add("profile", it) }
            b.objOrNull("profile")?.let { prof.merge(it) }
            for (k in listOf("birth_date", "bio", "locacion", "descripcion", "telegram_id")) if (b.has(k)) prof.add(k, b.get(k))
            profile(c.me)
        }
        // Retrofit: {current_password, new_password, logout_others}; raw OkHttp under /api/v1/:
        // {current_password, new_password, new_password_confirm, logout_other_sessions}.
        val changePassword: (Call) -> Any? = { c ->
            val b = c.body
            if (!checkPassword(c.me, b.str("current_password"))) throw HttpError(400, obj("current_password" to listOf("La contraseña actual no es correcta.")))
            val np = b.str("new_password") ?: ""
            if (np.length < 8) throw HttpError(400, obj("new_password" to listOf("La contraseña debe tener al menos 8 caracteres.")))
            if (b.has("new_password_confirm") && b.str("new_password_confirm") != np) throw HttpError(400, obj("new_password" to listOf("Las contraseñas no coinciden.")))
            setPassword(c.me, np)
            val others = b.bool("logout_others") ?: b.bool("logout_other_sessions") ?: false
            val out = obj("detail" to "Contraseña actualizada.", "logout_others_applied" to others)
            if (others) {
                revokeOthers(c.uid, null)
                out.merge(issue(c.uid))
            }
            out
        }
        route("POST", "auth/password-change/", fn = changePassword)
        route("POST", "v1/auth/change-password/", fn = changePassword)
    }
}
