// Stand-in for the app's backend server, for local runs and tests: the in-memory store. Records are
// JSON objects kept per collection path ("desar/tareas"), with one index from id to collection, so
// references (`quehacer`, `emprendimiento`, `asignado_a` …) resolve across collections.
package art.abior.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class Store {
    private val colls = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private val where = HashMap<String, String>()

    /** The user of the request being served (views may depend on who asks). */
    var viewer: String? = null

    /** Per-collection computed fields added to a record's view (record, view). */
    val decorate = HashMap<String, (JsonObject, JsonObject) -> Unit>()

    fun items(c: String): List<JsonObject> = colls[c]?.values?.toList() ?: emptyList()

    fun get(c: String, id: String): JsonObject? = colls[c]?.get(id)

    fun find(id: String?): JsonObject? = id?.let { where[it] }?.let { colls[it]?.get(id) }

    fun collectionOf(id: String?): String? = id?.let { where[it] }

    /** Stores [o] in [c]: keeps every field, adds an id when it has none, the creator and the timestamps. */
    fun add(c: String, o: JsonObject, by: String? = null): JsonObject {
        val id = o.str("id")?.takeIf { it.isNotBlank() } ?: newId()
        o.addProperty("id", id)
        val now = nowIso()
        for (k in createdKeys(c)) if (!o.has(k) || o.get(k).isJsonNull) o.addProperty(k, now)
        for (k in updatedKeys(c)) if (!o.has(k) || o.get(k).isJsonNull) o.addProperty(k, now)
        if (by != null && !o.has("created_by")) o.addProperty("created_by", by)
        colls.getOrPut(c) { LinkedHashMap() }[id] = o
        where[id] = c
        return o
    }

    /** Merges [changes] into the stored record and stamps it as updated. */
    fun patch(c: String, id: String, changes: JsonObject): JsonObject? {
        val o = get(c, id) ?: return null
        changes.entrySet().filter { it.key != "id" }.forEach { (k, v) -> o.add(k, v) }
        val now = nowIso()
        for (k in updatedKeys(c)) o.addProperty(k, now)
        return o
    }

    fun delete(c: String, id: String): JsonObject? = colls[c]?.remove(id)?.also { where.remove(id) }

    /** Timestamps named as the app's DTOs name them (OrdenDto reads `created`, NotaDto `updated`/`date_modified`). */
    private fun createdKeys(c: String) = when (c) {
        "compras/ordenes", "chat/messages" -> listOf("created_at", "created")
        else -> listOf("created_at")
    }

    private fun updatedKeys(c: String) = when (c) {
        "desar/notas" -> listOf("updated_at", "updated", "date_modified")
        else -> listOf("updated_at")
    }

    /** The display name of a stored record, as the `*_alias` fields carry it. */
    fun aliasOf(o: JsonObject): String? = NAME_FIELDS.firstNotNullOfOrNull { o.str(it) }

    fun userName(u: JsonObject): String = listOfNotNull(u.str("nombre"), u.str("apellidos"))
        .filter { it.isNotBlank() }.joinToString(" ").ifBlank { u.str("email") ?: "" }

    // ── Lists: filters, search, ordering, paging ────────────────────────────────────────────────

    /**
     * Equality filters from the query: a key applies only when some record of the list holds it (or,
     * for `a__b`, holds `a`); unknown keys are ignored. List fields match by membership.
     */
    fun filter(rows: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
        var out = rows
        for ((k, v) in query) {
            if (k in RESERVED) continue
            if (k == "content_type__model" || k == "content_type_model") {
                if (rows.none { it.has("content_type_model") }) continue
                out = out.filter { r -> r.str("content_type_model")?.let { it == v || it.substringAfter('.') == v.substringAfter('.') } == true }
                continue
            }
            if (v.isEmpty()) continue // an empty value filters nothing, as the backend's filters do
            val path = k.split("__")
            if (rows.none { it.has(path[0]) }) continue
            out = out.filter { r -> valuesAt(r, path).any { matches(it, v) } }
        }
        val text = query["search"] ?: query["q"]
        if (!text.isNullOrBlank()) out = out.filter { r -> SEARCH_FIELDS.any { f -> r.str(f)?.contains(text, ignoreCase = true) == true } }
        query["ordering"]?.split(',')?.reversed()?.forEach { ord ->
            val desc = ord.startsWith("-")
            val f = ord.removePrefix("-")
            if (out.any { it.has(f) }) {
                val cmp = compareBy<JsonObject, Comparable<Any>?>(nullsFirst()) { r -> sortKey(r.get(f)) }
                out = if (desc) out.sortedWith(cmp.reversed()) else out.sortedWith(cmp)
            }
        }
        val cap = (query["limit"] ?: query["limite"])?.toIntOrNull()
        if (cap != null && cap >= 0) out = out.take(cap)
        return out
    }

    @Suppress("UNCHECKED_CAST")
    private fun sortKey(e: JsonElement?): Comparable<Any>? {
        if (e == null || e.isJsonNull || !e.isJsonPrimitive) return null
        val p = e.asJsonPrimitive
        return (if (p.isNumber) p.asDouble else if (p.isBoolean) (if (p.asBoolean) 1.0 else 0.0) else p.asString) as Comparable<Any>
    }

    /** The values reached from [r] along `a__b__c`, following ids through the store. */
    private fun valuesAt(r: JsonObject, path: List<String>): List<JsonElement> {
        var cur = listOf(r)
        for ((i, p) in path.withIndex()) {
            if (i == path.size - 1) return cur.mapNotNull { it.get(p) }
            cur = cur.flatMap { o -> o.ids(p).mapNotNull { find(it) } }
        }
        return emptyList()
    }

    private fun matches(e: JsonElement, v: String): Boolean = when {
        e.isJsonNull -> v == "" || v == "null"
        e.isJsonArray -> e.asJsonArray.any { matches(it, v) }
        e.isJsonObject -> e.asJsonObject.str("id") == v
        else -> {
            val p = e.asJsonPrimitive
            when {
                p.isBoolean -> p.asBoolean.toString() == v.lowercase() || (v == "1" && p.asBoolean) || (v == "0" && !p.asBoolean)
                p.isNumber -> v.toDoubleOrNull() == p.asDouble
                else -> p.asString == v
            }
        }
    }

    /** `{count, next, previous, results}` honouring `page_size` and `page`. */
    fun page(rows: List<JsonElement>, query: Map<String, String>): JsonObject {
        val size = query["page_size"]?.toIntOrNull()?.takeIf { it > 0 }
        val page = query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        // A page past the last gives an empty results list here: with 12 rows and page_size 5,
        // page 5 drops 20 rows and keeps none. Django REST Framework's page-number pagination
        // answers 404 for such a page instead.
        val slice = if (size == null) rows else rows.drop((page - 1) * size).take(size)
        // next and previous are always null here, even when other pages exist, whereas Django REST
        // Framework's page-number pagination fills them with links to the neighbouring pages.
        return obj("count" to rows.size, "next" to null, "previous" to null, "results" to slice)
    }

    // ── What a record looks like when sent: references resolved to names, counters computed ─────

    fun view(c: String, o: JsonObject): JsonObject {
        val v = o.copy()
        v.remove("password_hash"); v.remove("password_salt")
        for ((k, e) in o.entrySet()) {
            if (k == "id" || k.endsWith("_id") || k == "object_id") continue
            if (e.isJsonArray) {
                val refs = e.asJsonArray.mapNotNull { it.text() }.mapNotNull { find(it) }
                if (refs.isNotEmpty() && !v.has("${k}_aliases")) v.add("${k}_aliases", arr(refs.map { aliasOf(it) }))
                continue
            }
            val id = e.text() ?: continue
            val ref = find(id) ?: continue
            if (collectionOf(id) == USERS) {
                if (!v.has("${k}_nombre")) v.addProperty("${k}_nombre", userName(ref))
                if (k == "created_by" && !v.has("created_by_name")) v.addProperty("created_by_name", userName(ref))
            } else if (!v.has("${k}_alias")) v.addProperty("${k}_alias", aliasOf(ref))
        }
        find(o.str("object_id"))?.let { t -> if (!v.has("object_alias")) v.addProperty("object_alias", aliasOf(t)) }
        COUNTS[c]?.forEach { (field, child, fk) -> v.addProperty(field, items(child).count { it.ids(fk).contains(o.str("id")) }) }
        decorate[c]?.invoke(o, v)
        return v
    }

    companion object {
        const val USERS = "users"
        val RESERVED = setOf("page", "page_size", "ordering", "search", "q", "limit", "limite", "format", "nocache", "_")
        /** The fields a record may carry its display name in, in order. */
        val NAME_FIELDS = listOf("alias", "name", "title", "titulo", "nombre", "razon_social", "email")
        val SEARCH_FIELDS = listOf("alias", "title", "name", "nombre", "apellidos", "email", "desc_breve", "text", "razon_social", "rfc", "contenido")

        /** Counters some DTOs carry (`articulos_count` …), counted from the child records that point here. */
        val COUNTS = mapOf(
            "blog/blogs" to listOf(Triple("articulos_count", "blog/articulos", "blog"), Triple("suscripciones_count", "blog/suscripciones", "blog")),
            "blog/articulos" to listOf(Triple("comentarios_count", "blog/comentarios", "articulo")),
            "blog/comentarios" to listOf(Triple("respuestas_count", "blog/comentarios", "parent_comentario")),
            "desar/eventos" to listOf(Triple("recordatorios_count", "utils/recordatorios", "object_id")),
            "desar/tareas" to listOf(Triple("children_count", "desar/tareas", "tarea_padre")),
        )
    }
}

fun JsonArray.objects(): List<JsonObject> = mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }
