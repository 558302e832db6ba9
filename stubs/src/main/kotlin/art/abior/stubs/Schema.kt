// Stand-in for the app's backend server, for local runs and tests: the `<collection>/schema/` answer
// the generic forms read, `{fields: [{name, label, type, required, help_text, default, read_only,
// write_only, group, choices, related_endpoint, related_label_field}]}`, from the app's DTO fields
// (dto-fields.tsv) and the shape of the records stored in the collection.
package art.abior.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object Schema {
    private val dtoFields: Map<String, List<Triple<String, String, Boolean>>> by lazy {
        val text = Schema::class.java.getResourceAsStream("/art/abior/stubs/dto-fields.tsv")?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
        text.lines().filter { it.isNotBlank() && !it.startsWith("#") }.associate { line ->
            val (dto, fields) = line.split('\t', limit = 2)
            dto to fields.split(',').map { f -> f.split(':').let { Triple(it[0], it[1], it[2] == "1") } }
        }
    }
    private val READ_ONLY = setOf("id", "created_at", "updated_at", "created", "updated", "date_modified", "created_by")
    private val CHOICE_NAMES = setOf("status", "estado", "tipo", "prioridad", "nivel", "visibility", "categoria", "frecuencia", "rol")

    /** The collection's fields as (name, form type, required): its DTO's, or the [Spec.name] of one with none. */
    private fun declared(coll: String): List<Triple<String, String, Boolean>> =
        COLLECTIONS[coll]?.let { spec -> spec.dto?.let { dtoFields[it] } ?: spec.name?.let { listOf(Triple(it, "text", true)) } }.orEmpty()

    /** DRF-style errors for the required fields (the DTO's non-null ones with no default) that [o] lacks; null when none. */
    fun missingRequired(coll: String, o: JsonObject): JsonObject? {
        // A field that is present but JSON null counts as missing here and gets the required
        // message, whereas Django REST Framework answers a null for a non-nullable field with its
        // separate "may not be null" error.
        val missing = declared(coll).filter { (n, _, r) -> r && (o.get(n) == null || o.get(n).isJsonNull) }
        if (missing.isEmpty()) return null
        return JsonObject().also { e -> missing.forEach { e.add(it.first, arr(listOf("Este campo es requerido."))) } }
    }

    fun answer(srv: StubServer, coll: String): JsonObject {
        val store = srv.store
        val rows = store.items(coll)
        val types = LinkedHashMap<String, String>()
        val required = HashSet<String>()
        declared(coll).forEach { (n, t, r) -> types[n] = t; if (r) required += n }
        rows.flatMap { it.entrySet() }.forEach { (k, v) -> if (k !in types && !k.endsWith("_alias") && !k.endsWith("_aliases") && !k.endsWith("_nombre")) types[k] = typeOf(v) }
        if (types.isEmpty()) types["alias"] = "text" // no DTO and no record yet: the name every record carries
        val fields = types.map { (name, declared) ->
            val values = rows.mapNotNull { it.get(name) }.filter { !it.isJsonNull }
            val ref = values.flatMap { v -> if (v.isJsonArray) v.asJsonArray.toList() else listOf(v) }.mapNotNull { it.text() }.firstNotNullOfOrNull { store.collectionOf(it) }
            var type = declared
            var related: String? = null
            var label: String? = null
            if (ref != null && ref != coll || ref == coll && name != "id") {
                type = if (values.any { it.isJsonArray } || declared == "m2m") "m2m" else "fk"
                related = if (ref == Store.USERS) "perms/gafetes" else ref
                label = if (ref == Store.USERS) "display_label" else Store.NAME_FIELDS.firstOrNull { k -> store.items(ref).any { it.str(k) != null } } ?: "alias"
            } else if (type == "text" && (name.startsWith("fecha") || name.endsWith("_at"))) {
                type = if (name.endsWith("_at") || values.any { it.text()?.contains('T') == true }) "datetime" else "date"
            }
            val choices = if (type == "text" && name in CHOICE_NAMES) values.mapNotNull { it.text() }.distinct().map { obj("value" to it, "label" to it.replace('_', ' ').replaceFirstChar { c -> c.uppercase() }) } else emptyList()
            if (choices.isNotEmpty()) type = "choice"
            obj("name" to name, "label" to name.replace('_', ' ').replaceFirstChar { it.uppercase() }, "type" to type, "required" to (name in required),
                "help_text" to "", "default" to null, "read_only" to (name in READ_ONLY), "write_only" to false,
                "group" to if (name in required || name in setOf("alias", "desc_breve", "emprendimiento", "status")) "base" else "avanzado",
                "choices" to choices, "related_endpoint" to related, "related_label_field" to label)
        }
        return obj("endpoint" to coll, "fields" to fields)
    }

    private fun typeOf(v: JsonElement): String = when {
        v.isJsonNull -> "text"
        v.isJsonArray -> "m2m"
        v.isJsonObject -> "json"
        v.asJsonPrimitive.isBoolean -> "bool"
        v.asJsonPrimitive.isNumber -> if (v.asDouble % 1.0 == 0.0) "int" else "decimal"
        else -> "text"
    }
}
