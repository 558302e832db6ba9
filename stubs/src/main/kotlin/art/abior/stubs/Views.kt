// Stand-in for the app's backend server, for local runs and tests: the app's latest release; inventory and search. Stock of each
// SKU summed from its entradas and salidas, consumption confirmed against that stock (a salida per
// consumption), per-SKU movements and per-quehacer aggregates; and the top bar's search over the
// stored records the caller can see.
package art.abior.stubs

import com.google.gson.JsonObject

object Views {
    fun routes(srv: StubServer) = with(srv) {
        val store = store
        fun rec(c: Call, coll: String) = visible(c, coll, c.p("id"))

        // ── app releases ───────────────────────────────────────────────────────────────────────
        // The newest stored release of the app named by `arver` (its application id), or no content.
        route("GET", "artefa/app-releases/latest/") { c ->
            store.items("artefa/app-releases").filter { it.str("arver") == c.q("arver") }.maxByOrNull { it.num("version_code") ?: 0.0 }
                ?.let { store.view("artefa/app-releases", it) } ?: noContent()
        }

        // ── stock ──────────────────────────────────────────────────────────────────────────────
        fun moves(sku: String?) = store.items("logistica/entradas").filter { it.str("sku") == sku }.map { it to 1 } +
            store.items("logistica/salidas").filter { it.str("sku") == sku }.map { it to -1 }
        fun stock(sku: String?) = round2(moves(sku).sumOf { (m, sign) -> sign * (m.num("cantidad") ?: 0.0) })
        store.decorate["logistica/skus"] = { s, v -> v.addProperty("stock_actual", stock(s.str("id"))) }
        store.decorate["desar/consumos"] = { k, v -> k.str("sku")?.let { v.addProperty("sku_stock_actual", stock(it)) } }
        beforeCreate["desar/consumos"] = { _, k ->
            if (k.str("status") == null) k.addProperty("status", "planeado")
            if (k.num("cantidad_consumida") == null) k.addProperty("cantidad_consumida", 0.0)
            if (k.str("emprendimiento") == null) (store.find(k.str("tarea")) ?: store.find(k.str("quehacer")))?.str("emprendimiento")?.let { k.addProperty("emprendimiento", it) }
        }
        route("POST", "desar/consumos/{id}/confirmar/") { c ->
            val k = rec(c, "desar/consumos")
            if (k.str("status") == "consumido") return@route obj("ok" to true, "idempotent" to true, "inventario_salida_id" to k.str("inventario_salida_id"),
                "cantidad_final" to k.num("cantidad_consumida"), "status_final" to "consumido")
            if (k.str("status") == "cancelado") fail(400, "El consumo está cancelado.")
            val qty = c.body.num("cantidad_real") ?: k.num("cantidad_max") ?: fail(400, "Indica la cantidad consumida.")
            val sku = k.str("sku") ?: fail(400, "El consumo no tiene SKU.")
            val have = stock(sku)
            // "block" refuses a shortfall, "partial" consumes what is in stock, "allow_negative" all that is asked.
            val policy = c.body.str("on_insufficient") ?: "block"
            val final = if (policy == "partial") minOf(qty, have) else qty
            if (have < qty && policy == "block" || final <= 0) {
                throw HttpError(400, obj("ok" to false, "detail" to "Stock insuficiente: hay $have y se piden $qty.", "stock_actual" to have, "cantidad_pedida" to qty))
            }
            val salida = store.add("logistica/salidas", obj("sku" to sku, "cantidad" to final, "fecha" to today(), "alias" to "Consumo: ${k.str("alias") ?: store.find(sku)?.let { store.aliasOf(it) } ?: ""}",
                "desc_breve" to k.str("desc_breve"), "consumo" to k.str("id"), "emprendimiento" to k.str("emprendimiento")), c.uid)
            val status = if (final < qty) "parcial" else "consumido"
            update(c, "desar/consumos", k.str("id")!!, obj("status" to status, "cantidad_consumida" to final, "inventario_salida_id" to salida.str("id")))
            obj("ok" to true, "idempotent" to false, "inventario_salida_id" to salida.str("id"), "cantidad_final" to final, "status_final" to status,
                "detail" to if (have < final) "Se consumió con stock insuficiente (quedan ${stock(sku)})." else null)
        }
        route("GET", "desar/consumos/agregado-por-quehacer/") { c ->
            val q = c.q("quehacer")
            val rows = store.items("desar/consumos").filter { k -> q == null || k.str("quehacer") == q || store.find(k.str("tarea"))?.str("quehacer") == q }
            arr(rows.filter { it.str("sku") != null }.groupBy { it.str("sku")!! }.map { (sku, ks) ->
                obj("sku_id" to sku, "sku_alias" to (store.find(sku)?.let { store.aliasOf(it) } ?: ""), "total_planeado" to round2(ks.sumOf { it.num("cantidad_max") ?: 0.0 }),
                    "total_consumido" to round2(ks.sumOf { it.num("cantidad_consumida") ?: 0.0 }), "n_consumos" to ks.size)
            })
        }
        route("GET", "logistica/skus/{id}/movimientos/") { c ->
            val s = rec(c, "logistica/skus")
            obj("sku_id" to s.str("id"), "sku_alias" to s.str("alias"), "stock_actual" to stock(s.str("id")),
                "movimientos" to moves(s.str("id")).sortedByDescending { it.first.str("fecha") ?: it.first.str("created_at") ?: "" }.map { (m, sign) ->
                    obj("tipo" to if (sign > 0) "entrada" else "salida", "id" to m.str("id"), "cantidad" to (m.num("cantidad") ?: 0.0), "fecha" to (m.str("fecha") ?: m.str("created_at")),
                        "alias" to m.str("alias"), "desc_breve" to m.str("desc_breve"), "consumo_id" to m.str("consumo"))
                })
        }

        // ── search ─────────────────────────────────────────────────────────────────────────────
        route("GET", "utils/search/") { c ->
            val q = c.q("q") ?: c.q("search") ?: return@route obj("results" to emptyList<Any>())
            val type = c.q("type")
            val emps = store.items("perms/gafetes").filter { it.str("user") == c.uid && it.bool("activo") != false }.mapNotNull { it.str("emprendimiento") }.toSet()
            val size = c.q("page_size")?.toIntOrNull() ?: 20
            val hits = ArrayList<JsonObject>()
            for (coll in COLLECTIONS.keys) {
                if (OWNED_BY.containsKey(coll)) continue
                val t = Realtime.modelName(coll)
                if (type != null && type != t && type != coll) continue
                for (r in store.items(coll)) {
                    val emp = r.str("emprendimiento")
                    if (emp != null && emp !in emps && r.str("created_by") != c.uid) continue
                    val alias = store.aliasOf(r) ?: continue
                    val text = listOfNotNull(alias, r.str("desc_breve"), r.str("desc"), r.str("text"), r.str("contenido"))
                    if (text.none { it.contains(q, ignoreCase = true) }) continue
                    val snippet = text.drop(1).firstOrNull { it.contains(q, true) } ?: r.str("desc_breve")
                    hits += obj("type" to t, "id" to r.str("id"), "alias" to alias, "snippet" to snippet?.take(160))
                    if (hits.size >= size) return@route obj("results" to hits)
                }
            }
            obj("results" to hits)
        }
    }
}
