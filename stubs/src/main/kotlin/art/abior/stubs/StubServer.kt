// Stand-in for the app's backend server, for local runs and tests: the HTTP/WebSocket server (Javalin),
// its routing and the generic in-memory CRUD. REST lives under /api/ (and /api/v1/ for the one
// change-password call); uploads are served back under /media/; sockets are /ws/chat/drawer/<room>
// and /ws/push/, both with ?token=<access>.
//
// Start: `java -cp stubs/target/classes:$(cat stubs/target/classpath.txt) art.abior.stubs.StubServerKt PORT [seed.json]`
// In process (tests): `val s = StubServer.start(0); … s.port … s.stop()`.
package art.abior.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.javalin.Javalin
import io.javalin.http.Context
import jakarta.servlet.MultipartConfigElement
import java.io.File
import java.nio.charset.StandardCharsets

class HttpError(val status: Int, val body: JsonElement) : RuntimeException(body.toString())

fun fail(status: Int, detail: String): Nothing = throw HttpError(status, obj("detail" to detail))

class Reply(val status: Int, val body: JsonElement?)

fun created(v: Any?) = Reply(201, json(v))
fun noContent() = Reply(204, null)

/** One request: path parameters, query, caller and body (JSON, or multipart with the files stored). */
class Call(val ctx: Context, val srv: StubServer, val path: String) {
    var params: Map<String, String> = emptyMap()
    var user: JsonObject? = null
    val me: JsonObject get() = user ?: fail(401, "Authentication credentials were not provided.")
    val uid: String get() = me.str("id")!!
    val query: Map<String, String> = ctx.queryParamMap().mapValues { it.value.lastOrNull() ?: "" }
    val method: String = ctx.method().name
    fun p(name: String): String = params.getValue(name)
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    val sessionId: String? get() = ctx.header("X-Session-Id")
    val deviceId: String? get() = ctx.header("X-Device-Id") ?: ctx.header("X-Session-Id")
    val origin: String get() = "${ctx.scheme()}://${ctx.host()}"

    val body: JsonObject by lazy {
        val ct = ctx.contentType() ?: ""
        if (ct.startsWith("multipart/")) srv.readMultipart(this)
        else parseJson(ctx.body()).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
    }
}

class Media(val name: String, val contentType: String, val bytes: ByteArray)

class Route(val method: String, val segs: List<String>, val open: Boolean, val fn: (Call) -> Any?)

class StubServer private constructor() {
    val lock = Any()
    val store = Store()
    val auth = Auth(this)
    val realtime = Realtime(this)
    val media = HashMap<String, Media>()
    private val routes = ArrayList<Route>()
    private lateinit var app: Javalin

    /** Fill-ins before a generic create stores the record (derived fields, owner), per collection. */
    val beforeCreate = HashMap<String, (Call, JsonObject) -> Unit>()
    /** Side effects after a generic create, patch or delete, per collection. */
    val afterCreate = HashMap<String, (Call, JsonObject) -> Unit>()
    val afterPatch = HashMap<String, (Call, JsonObject, JsonObject) -> Unit>()

    val port: Int get() = app.port()

    fun stop() {
        realtime.shutdown()
        app.stop()
    }

    /** The last 2FA code sent to [email] (the stand-in prints codes instead of mailing them). */
    fun twoFactorCode(email: String): String? = synchronized(lock) { auth.lastCode[email.lowercase()] }

    fun route(method: String, pattern: String, open: Boolean = false, fn: (Call) -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), open, fn)
    }

    private fun boot(port: Int, seed: String?): StubServer {
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn")
        Seed.load(this, seed)
        auth.routes()
        Chat.routes(this)
        Accounts.routes(this)
        Work.routes(this)
        Money.routes(this)
        Content.routes(this)
        Views.routes(this)
        Iot.routes(this)
        app = Javalin.create { cfg ->
            cfg.showJavalinBanner = false
            cfg.startupWatcherEnabled = false
            cfg.http.maxRequestSize = 64L * 1024 * 1024
        }
        for (m in listOf("GET", "POST", "PATCH", "PUT", "DELETE")) {
            val h: (Context) -> Unit = { ctx -> serve(ctx) }
            when (m) {
                "GET" -> app.get("/api/*", h)
                "POST" -> app.post("/api/*", h)
                "PATCH" -> app.patch("/api/*", h)
                "PUT" -> app.put("/api/*", h)
                else -> app.delete("/api/*", h)
            }
        }
        app.get("/media/{id}/{name}") { ctx ->
            val m = synchronized(lock) { media[ctx.pathParam("id")] }
            if (m == null) ctx.status(404) else ctx.header("Cache-Control", "no-store").contentType(m.contentType).result(m.bytes)
        }
        realtime.install(app)
        app.start("127.0.0.1", port)
        return this
    }

    private fun serve(ctx: Context) {
        var path = ctx.path().removePrefix("/api/")
        if (!path.endsWith("/")) path += "/"
        val call = Call(ctx, this, path)
        val reply: Reply = try {
            synchronized(lock) { dispatch(call) }
        } catch (e: HttpError) {
            Reply(e.status, e.body)
        } catch (e: com.google.gson.JsonParseException) {
            Reply(400, obj("detail" to "JSON parse error - ${e.message}"))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, obj("detail" to (e.message ?: e.toString())))
        }
        ctx.header("Cache-Control", "no-store")
        ctx.status(reply.status)
        if (reply.body != null) ctx.contentType("application/json; charset=utf-8").result(gson.toJson(reply.body))
    }

    private fun dispatch(call: Call): Reply {
        val segs = call.path.trim('/').split('/')
        val method = call.method
        call.user = auth.userFor(call.ctx.header("Authorization"))
        store.viewer = call.user?.str("id")
        val hasToken = call.ctx.header("Authorization")?.startsWith("Bearer ") == true
        for (r in routes) {
            if (r.method != method || r.segs.size != segs.size) continue
            val params = HashMap<String, String>()
            val ok = r.segs.indices.all { i ->
                val s = r.segs[i]
                if (s.startsWith("{")) { params[s.trim('{', '}')] = segs[i]; true } else s == segs[i]
            }
            if (!ok) continue
            call.params = params
            if (!r.open && call.user == null) unauthorized(hasToken)
            return toReply(r.fn(call))
        }
        // Generic store: <collection>/, <collection>/<id>/, <collection>/schema/
        val whole = segs.joinToString("/")
        val head = segs.dropLast(1).joinToString("/")
        val coll = COLLECTIONS[whole]?.let { whole } ?: COLLECTIONS[head]?.let { head } ?: fail(404, "Not found.")
        if (call.user == null) unauthorized(hasToken)
        val id = if (coll == whole) null else segs.last()
        return when {
            id == "schema" && method == "GET" -> toReply(Schema.answer(this, coll))
            id == null && method == "GET" -> toReply(list(call, coll))
            id == null && method == "POST" -> toReply(create(call, coll, call.body))
            id == null -> fail(405, "Method \"$method\" not allowed.")
            method == "GET" -> toReply(store.view(coll, visible(call, coll, id)))
            method == "PATCH" || method == "PUT" -> toReply(update(call, coll, id, call.body))
            method == "DELETE" -> { visible(call, coll, id); remove(call, coll, id); noContent() }
            else -> fail(405, "Method \"$method\" not allowed.")
        }
    }

    private fun unauthorized(hadToken: Boolean): Nothing =
        if (hadToken) throw HttpError(401, obj("detail" to "Given token not valid for any token type", "code" to "token_not_valid"))
        else fail(401, "Authentication credentials were not provided.")

    private fun toReply(v: Any?): Reply = when (v) {
        is Reply -> v
        null, Unit -> noContent()
        else -> Reply(200, json(v))
    }

    // ── Generic CRUD ────────────────────────────────────────────────────────────────────────────

    fun visible(call: Call, coll: String, id: String): JsonObject {
        val o = store.get(coll, id) ?: fail(404, "No encontrado.")
        val owner = OWNED_BY[coll]
        if (owner != null && o.str(owner) != call.uid) fail(404, "No encontrado.")
        return o
    }

    fun list(call: Call, coll: String, rows: List<JsonObject> = ownRows(call, coll)): JsonElement {
        val out = store.filter(rows, call.query).map { store.view(coll, it) }
        return if (COLLECTIONS[coll]?.bare == true) arr(out) else store.page(out, call.query)
    }

    fun ownRows(call: Call, coll: String): List<JsonObject> {
        val owner = OWNED_BY[coll] ?: return store.items(coll)
        return store.items(coll).filter { it.str(owner) == call.uid }
    }

    fun create(call: Call, coll: String, body: JsonObject): Reply {
        val o = body.copy()
        OWNED_BY[coll]?.let { o.addProperty(it, call.uid) }
        beforeCreate[coll]?.invoke(call, o)
        Schema.missingRequired(coll, o)?.let { throw HttpError(400, it) }
        val rec = store.add(coll, o, call.user?.str("id"))
        afterCreate[coll]?.invoke(call, rec)
        return created(store.view(coll, rec))
    }

    fun update(call: Call, coll: String, id: String, changes: JsonObject): JsonObject {
        val before = visible(call, coll, id).copy()
        val rec = store.patch(coll, id, changes)!!
        afterPatch[coll]?.invoke(call, before, rec)
        for (k in listOf("status", "estado")) {
            if (changes.has(k) && before.str(k) != rec.str(k)) realtime.statusChanged(call, coll, rec, k)
        }
        return store.view(coll, rec)
    }

    fun remove(call: Call, coll: String, id: String) {
        store.delete(coll, id)
    }

    // ── Uploads ─────────────────────────────────────────────────────────────────────────────────

    /** Multipart fields as a JSON map: text parts as strings (JSON parts parsed), repeated names as
     *  lists, files kept in memory and replaced by their /media/ URL. */
    fun readMultipart(call: Call): JsonObject {
        val req = call.ctx.req()
        req.setAttribute("org.eclipse.jetty.multipartConfig", MultipartConfigElement(System.getProperty("java.io.tmpdir"), 64L shl 20, 64L shl 20, 1 shl 20))
        val values = LinkedHashMap<String, MutableList<JsonElement>>()
        for (part in req.parts) {
            val bytes = part.inputStream.use { it.readBytes() }
            val v: JsonElement = if (part.submittedFileName != null) {
                json(saveMedia(call, part.submittedFileName, part.contentType ?: "application/octet-stream", bytes))
            } else {
                val text = String(bytes, StandardCharsets.UTF_8)
                if (part.contentType?.contains("json") == true) runCatching { parseJson(text) }.getOrElse { json(text) } else json(text)
            }
            values.getOrPut(part.name) { ArrayList() }.add(v)
        }
        val o = JsonObject()
        values.forEach { (k, vs) -> o.add(k, if (vs.size == 1) vs[0] else arr(vs)) }
        return o
    }

    fun saveMedia(call: Call, fileName: String, contentType: String, bytes: ByteArray): String {
        val id = newId()
        val name = File(fileName).name.ifBlank { "file" }
        media[id] = Media(name, contentType, bytes)
        return "${call.origin}/media/$id/$name"
    }

    companion object {
        /** Starts a server on [port] (0 = a free port) with the seed at [seedPath], or the bundled stubs/seed.json. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, seedPath: String? = null): StubServer = StubServer().boot(port, seedPath)
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8000
    val s = StubServer.start(port, args.getOrNull(1))
    println("[abior-stubs] backend stand-in on http://127.0.0.1:${s.port} (REST /api/, sockets /ws/)")
}
