/*
 * Turns a CanvasState into a JSON string and back. toJsonString writes width, height, a version
 * number and a layers array in which each item carries id, color, strokeWidth and a type tag with
 * its own fields. parseCanvasState reads the same keys, fills in defaults for missing ones and
 * yields null when the text cannot be parsed; the version key is not read back.
 */
package art.abior.android.ui.pizarron

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

// ─────────────────────────────────────────────────────────────────────────────
//  JSON serialization
// ─────────────────────────────────────────────────────────────────────────────

fun CanvasState.toJsonString(): String {
    val root = JSONObject()
    root.put("width",   width)
    root.put("height",  height)
    root.put("version", 1)
    val arr = JSONArray()
    for (item in layers) {
        val obj = JSONObject()
        obj.put("id",          item.id)
        obj.put("color",       item.color)
        obj.put("strokeWidth", item.strokeWidth.toDouble())
        when (item) {
            is Stroke -> {
                obj.put("type", "stroke")
                val pts = JSONArray()
                // Each point becomes a two-element array, so points (1,2) and (3,4) are written as
                // [[1.0,2.0],[3.0,4.0]].
                item.points.forEach { (x, y) ->
                    pts.put(JSONArray().put(x.toDouble()).put(y.toDouble()))
                }
                obj.put("points", pts)
            }
            is ShapeItem -> {
                obj.put("type",     "shape")
                // The enum name is stored so parsing can restore it with valueOf.
                obj.put("kind",     item.kind.name)
                obj.put("cx",       item.cx.toDouble())
                obj.put("cy",       item.cy.toDouble())
                obj.put("w",        item.w.toDouble())
                obj.put("h",        item.h.toDouble())
                obj.put("rotation", item.rotation.toDouble())
                obj.put("filled",   item.filled)
            }
        }
        arr.put(obj)
    }
    root.put("layers", arr)
    return root.toString()
}

/**
 * Any exception from malformed JSON or a wrong element type is caught, so the whole result becomes
 * null rather than a partial state.
 */
fun parseCanvasState(json: String): CanvasState? = runCatching {
    val obj    = JSONObject(json)
    val width  = obj.optInt("width",  1080)
    val height = obj.optInt("height", 1080)
    val arr    = obj.optJSONArray("layers") ?: JSONArray()
    val items  = mutableListOf<CanvasItem>()
    for (i in 0 until arr.length()) {
        val o     = arr.getJSONObject(i)
        // A layer without an id gets a fresh random UUID.
        val id    = o.optString("id", UUID.randomUUID().toString())
        val color = o.optLong("color", 0xFF000000L)
        val sw    = o.optDouble("strokeWidth", 4.0).toFloat()
        // Layers whose type is missing or unrecognized add nothing to the list.
        when (o.optString("type")) {
            "stroke" -> {
                val pts = mutableListOf<Pair<Float, Float>>()
                val parr = o.optJSONArray("points") ?: JSONArray()
                for (j in 0 until parr.length()) {
                    // Each point must be an array holding at least two numbers; otherwise
                    // getJSONArray or getDouble throws and the entire parse fails.
                    val p = parr.getJSONArray(j)
                    pts.add(p.getDouble(0).toFloat() to p.getDouble(1).toFloat())
                }
                items.add(Stroke(id, color, sw, pts))
            }
            "shape" -> {
                // An unknown kind name falls back to RECT instead of failing the parse.
                val kind = runCatching { ShapeKind.valueOf(o.optString("kind", "RECT")) }.getOrDefault(ShapeKind.RECT)
                items.add(ShapeItem(
                    id          = id,
                    color       = color,
                    strokeWidth = sw,
                    kind        = kind,
                    cx          = o.optDouble("cx").toFloat(),
                    cy          = o.optDouble("cy").toFloat(),
                    w           = o.optDouble("w", 200.0).toFloat(),
                    h           = o.optDouble("h", 200.0).toFloat(),
                    rotation    = o.optDouble("rotation", 0.0).toFloat(),
                    filled      = o.optBoolean("filled", false)
                ))
            }
        }
    }
    CanvasState(width, height, items)
}.getOrNull()
