// Stand-in for the app's backend server, for local runs and tests: loads the seed (stubs/seed.json,
// or another file given at start) into the store: users (passwords hashed on load), records per
// collection, and catalogues such as the `statuses` that user/context carries.
package art.abior.stubs

import com.google.gson.JsonObject
import java.io.File

object Seed {
    fun load(srv: StubServer, path: String?) {
        val text = if (path != null) File(path).readText()
        else StubServer::class.java.getResourceAsStream("/art/abior/stubs/seed.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
            ?: File("stubs/seed.json").takeIf { it.exists() }?.readText() ?: "{}"
        val seed = parseJson(text).asJsonObject
        seed.getAsJsonArray("users")?.objects()?.forEach { u ->
            val rec = u.copy()
            val password = rec.str("password") ?: ""
            rec.remove("password")
            for ((k, v) in mapOf("is_staff" to false, "is_superuser" to false, "twofa_enabled" to false)) if (!rec.has(k)) rec.addProperty(k, v)
            if (!rec.has("profile")) rec.add("profile", JsonObject())
            srv.auth.setPassword(rec, password)
            srv.store.add(Store.USERS, rec)
        }
        seed.getAsJsonObject("records")?.entrySet()?.forEach { (coll, rows) ->
            rows.asJsonArray.objects().forEach { srv.store.add(coll, it.copy(), it.str("created_by")) }
        }
        seed.getAsJsonObject("catalogs")?.entrySet()?.forEach { (name, v) -> srv.store.add("catalogs", obj("id" to name, "value" to v)) }
    }
}
