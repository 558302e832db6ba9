// Stand-in for the app's backend server, for local runs and tests: JSON helpers (Gson) and clock.
package art.abior.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

val gson: Gson = GsonBuilder().serializeNulls().create()

fun newId(): String = UUID.randomUUID().toString()

fun nowIso(): String = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

fun today(): String = LocalDate.now(ZoneOffset.UTC).toString()

/** Any Kotlin value (maps, lists, strings, numbers, booleans, Json elements) as a JsonElement. */
fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), json(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(json(it)) } }
    is Array<*> -> json(v.toList())
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = json(mapOf(*pairs)) as JsonObject

fun arr(items: Iterable<Any?>): JsonArray = json(items) as JsonArray

/**
 * Blank or whitespace-only text gives an empty JsonObject here, whereas Gson's
 * JsonParser.parseString returns JsonNull for an empty document.
 */
fun parseJson(text: String): JsonElement = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)

fun JsonObject.copy(): JsonObject = deepCopy()

/** The string form of a primitive (numbers as written, true/false); null for null, objects and arrays. */
fun JsonElement?.text(): String? = when {
    this == null || isJsonNull -> null
    // A whole number loses its fraction here, so 3.0 gives "3", unlike Gson's
    // JsonPrimitive.getAsString, which gives "3.0".
    isJsonPrimitive -> asJsonPrimitive.let { p ->
        if (p.isNumber) p.asDouble.let { d -> if (d == Math.floor(d) && !d.isInfinite()) d.toLong().toString() else d.toString() } else p.asString
    }
    else -> null
}

fun JsonObject.str(k: String): String? = get(k).text()

fun JsonObject.num(k: String): Double? = get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
    if (it.isNumber) it.asDouble else it.asString.toDoubleOrNull()
}

fun JsonObject.bool(k: String): Boolean? = get(k)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
    if (it.isBoolean) it.asBoolean else when (it.asString.lowercase()) { "true", "1" -> true; "false", "0" -> false; else -> null }
}

fun JsonObject.list(k: String): List<JsonElement> = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()

/** Ids held by a field: a single id string, or a list of them. */
fun JsonObject.ids(k: String): List<String> = get(k)?.let { v ->
    if (v.isJsonArray) v.asJsonArray.mapNotNull { it.text() } else listOfNotNull(v.text())
} ?: emptyList()

fun JsonObject.objOrNull(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.put(k: String, v: Any?): JsonObject { add(k, json(v)); return this }

/** Copies the keys of [from] into this object, replacing those present. */
fun JsonObject.merge(from: JsonObject): JsonObject { from.entrySet().forEach { (k, v) -> add(k, v) }; return this }

fun round2(d: Double): Double = Math.round(d * 100.0) / 100.0
