// Stand-in for the app's backend server, for local runs and tests: money. Investments (dashboard, cap
// table, case summary, rounds, commitments, dividends, offers, share transfers, holdings), accounting
// (journal entries posted to accounts; balance sheet and income statement summed from them) and the
// wallet calendar, all computed from the stored records.
package art.abior.stubs

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.YearMonth

object Money {
    fun routes(srv: StubServer) = with(srv) {
        val store = store
        fun rec(c: Call, coll: String) = visible(c, coll, c.p("id"))
        fun sum(rows: List<JsonObject>, k: String) = rows.sumOf { it.num(k) ?: 0.0 }
        fun entidadOf(emp: String?) = store.get("emprendimientos", emp ?: "")?.str("entidad")

        // ── holdings ───────────────────────────────────────────────────────────────────────────
        fun holding(socio: String, accion: String): JsonObject =
            store.items("inversiones/tenencias-accion").firstOrNull { it.str("socio") == socio && it.str("accion") == accion }
                ?: store.add("inversiones/tenencias-accion", obj("socio" to socio, "accion" to accion, "cantidad" to 0,
                    "entidad" to store.get("inversiones/acciones", accion)?.str("entidad")))
        fun shares(accion: String) = store.items("inversiones/tenencias-accion").filter { it.str("accion") == accion }.sumOf { it.num("cantidad") ?: 0.0 }
        fun socioShares(socio: String) = store.items("inversiones/tenencias-accion").filter { it.str("socio") == socio }
        /** The acción a holding (or an offer) is of. */
        fun accionOf(h: JsonObject) = store.get("inversiones/acciones", h.str("accion") ?: "")
        /** Adds [n] shares bought at [precio] to holding [h], keeping its average cost (par value until bought). */
        fun buy(h: JsonObject, n: Int, precio: Double) {
            val q = h.num("cantidad") ?: 0.0
            val cpp = h.num("precio_costo_promedio") ?: accionOf(h)?.num("valor_nominal") ?: 0.0
            if (q + n > 0) h.addProperty("precio_costo_promedio", round2((q * cpp + n * precio) / (q + n)))
            h.addProperty("cantidad", (q + n).toInt())
        }

        store.decorate["inversiones/acciones"] = { a, v -> v.addProperty("num_emitidas_total", shares(a.str("id")!!).toInt()) }
        store.decorate["inversiones/socios"] = { s, v ->
            val hs = socioShares(s.str("id")!!)
            v.addProperty("total_acciones", hs.sumOf { it.num("cantidad") ?: 0.0 }.toInt())
            v.addProperty("valor_mercado_total", round2(hs.sumOf { (it.num("cantidad") ?: 0.0) * (accionOf(it)?.num("valor_mercado_actual") ?: 0.0) }))
            v.addProperty("valor_libros_total", round2(hs.sumOf { (it.num("cantidad") ?: 0.0) * (accionOf(it)?.num("valor_nominal") ?: 0.0) }))
            v.addProperty("viewer_is_owner", s.str("user") != null && s.str("user") == store.viewer)
        }
        store.decorate["inversiones/tenencias-accion"] = { h, v ->
            val a = accionOf(h)
            val n = h.num("cantidad") ?: 0.0
            val total = store.items("inversiones/tenencias-accion")
                .filter { accionOf(it)?.str("entidad") == a?.str("entidad") }.sumOf { it.num("cantidad") ?: 0.0 }
            v.addProperty("valor_libros", round2(n * (a?.num("valor_nominal") ?: 0.0)))
            v.addProperty("valor_mercado", round2(n * (a?.num("valor_mercado_actual") ?: 0.0)))
            v.addProperty("pct_entidad", if (total > 0) round2(100 * n / total) else 0.0)
            if (h.num("precio_costo_promedio") == null) v.addProperty("precio_costo_promedio", a?.num("valor_nominal") ?: 0.0)
        }
        // The app reads the caso's name of an asignación as `caso_alias`.
        for (coll in listOf("inversiones/asignaciones-ronda-caso", "inversiones/asignaciones-caso-emprendimiento"))
            store.decorate[coll] = { k, v -> v.addProperty("caso_alias", store.find(k.str("caso_inversion"))?.let { store.aliasOf(it) }) }
        store.decorate["inversiones/casos"] = { k, v ->
            val id = k.str("id")
            val fondeado = sum(store.items("inversiones/asignaciones-ronda-caso").filter { it.str("caso_inversion") == id }, "monto_asignado")
            val planes = sum(store.items("inversiones/asignaciones-caso-plan").filter { it.str("caso_inversion") == id }, "monto_asignado")
            v.addProperty("monto_fondeado", fondeado)
            v.addProperty("monto_asignado_a_planes", planes)
            v.addProperty("excede_presupuesto", planes > (k.num("monto_presupuesto") ?: Double.MAX_VALUE))
        }
        store.decorate["inversiones/rondas"] = { r, v ->
            v.addProperty("monto_recaudado", sum(store.items("inversiones/aportaciones").filter { it.str("ronda") == r.str("id") }, "monto"))
        }
        store.decorate["inversiones/dividendos-cobro"] = { d, v -> store.find(d.str("accion"))?.let { v.addProperty("accion_serie", it.str("serie")) } }
        store.decorate["inversiones/dividendos-emision"] = { d, v -> store.find(d.str("accion"))?.let { v.addProperty("accion_serie", it.str("serie")) } }

        // ── dashboard and cap table ────────────────────────────────────────────────────────────
        route("GET", "inversiones/dashboard/") { c ->
            val emp = c.q("emprendimiento")
            val ent = c.q("entidad") ?: entidadOf(emp)
            fun inScope(o: JsonObject) = (ent == null || o.str("entidad") == ent || entidadOf(o.str("emprendimiento")) == ent) && (emp == null || o.str("emprendimiento") == null || o.str("emprendimiento") == emp)
            val rondas = store.items("inversiones/rondas").filter(::inScope)
            val casos = store.items("inversiones/casos").filter(::inScope)
            val socios = store.items("inversiones/socios").filter(::inScope)
            val aport = store.items("inversiones/aportaciones").filter(::inScope)
            val comp = store.items("inversiones/compromisos").filter(::inScope)
            val casoIds = casos.mapNotNull { it.str("id") }.toSet()
            val alias = { id: String? -> store.find(id)?.let { store.aliasOf(it) } }
            val myEmps = store.items("perms/gafetes").filter { it.str("user") == c.uid && it.bool("activo") != false }.mapNotNull { store.get("emprendimientos", it.str("emprendimiento") ?: "") }.distinctBy { it.str("id") }
            val myEnts = (myEmps.mapNotNull { it.str("entidad") } + store.items("perms/gafetes").filter { it.str("user") == c.uid }.mapNotNull { it.str("entidad") }).distinct().mapNotNull { store.get("entidades", it) }
            obj(
                "kpis" to obj("capital_levantado" to sum(aport, "monto"), "capital_comprometido" to sum(comp.filter { it.str("estado") != "cancelado" }, "monto"),
                    "capital_ejecutado" to sum(casos, "monto_ejecutado"),
                    "capital_distribuido_planes" to sum(store.items("inversiones/asignaciones-caso-plan").filter { it.str("caso_inversion") in casoIds }, "monto_asignado"),
                    "capital_distribuido_emps" to sum(store.items("inversiones/asignaciones-caso-emprendimiento").filter { it.str("caso_inversion") in casoIds }, "monto_asignado"),
                    "retorno_real" to sum(casos, "retorno_real")),
                "conteos" to obj("rondas_activas" to rondas.count { it.str("estado") == "abierta" }, "casos_activos" to casos.count { it.str("status") !in setOf("cerrado", "cancelado") },
                    "socios_count" to socios.size, "compromisos_activos" to comp.count { it.str("estado") == "activo" }),
                "ultimas_rondas" to rondas.takeLast(5).reversed().map { r -> obj("id" to r.str("id"), "alias" to r.str("alias"), "estado" to r.str("estado"),
                    "monto_objetivo" to (r.num("monto_objetivo") ?: 0.0), "monto_recaudado" to sum(aport.filter { it.str("ronda") == r.str("id") }, "monto"), "entidad_alias" to alias(r.str("entidad"))) },
                "ultimos_casos" to casos.takeLast(5).reversed().map { k -> store.view("inversiones/casos", k).let { v -> obj("id" to k.str("id"), "alias" to k.str("alias"), "status" to k.str("status"),
                    "monto_presupuesto" to (k.num("monto_presupuesto") ?: 0.0), "monto_fondeado" to v.num("monto_fondeado"), "retorno_real" to (k.num("retorno_real") ?: 0.0), "entidad_alias" to alias(k.str("entidad"))) } },
                "ultimos_socios" to socios.takeLast(5).reversed().map { s -> obj("id" to s.str("id"), "alias" to s.str("alias"), "entidad_alias" to alias(s.str("entidad")),
                    "total_aportado" to sum(aport.filter { it.str("socio") == s.str("id") }, "monto")) },
                "disponibles" to obj("entidades" to myEnts.map { obj("id" to it.str("id"), "alias" to it.str("alias"), "tipo" to it.str("tipo")) },
                    "emprendimientos" to myEmps.map { obj("id" to it.str("id"), "alias" to it.str("alias"), "entidad_id" to it.str("entidad")) }),
                "scope" to obj("entidad" to ent, "emprendimiento" to emp),
            )
        }
        route("GET", "inversiones/cap-table/") { c ->
            val ent = c.q("entidad")
            val acciones = store.items("inversiones/acciones").filter { ent == null || it.str("entidad") == ent }
            val ids = acciones.mapNotNull { it.str("id") }.toSet()
            val tenencias = store.items("inversiones/tenencias-accion").filter { it.str("accion") in ids && (it.num("cantidad") ?: 0.0) > 0 }
            val precio = { id: String? -> acciones.firstOrNull { it.str("id") == id }?.num("valor_mercado_actual") ?: 0.0 }
            val porAccion = acciones.map { a -> val n = tenencias.filter { it.str("accion") == a.str("id") }.sumOf { it.num("cantidad") ?: 0.0 }
                obj("id" to a.str("id"), "alias" to a.str("alias"), "serie" to a.str("serie"), "num_emitidas_total" to n.toInt(), "valor_mercado_total" to round2(n * precio(a.str("id")))) }
            val porSocio = tenencias.groupBy { it.str("socio") }.map { (sid, hs) ->
                obj("id" to sid, "alias" to store.find(sid)?.let { store.aliasOf(it) }, "total_acciones" to hs.sumOf { it.num("cantidad") ?: 0.0 }.toInt(),
                    "valor_mercado_total" to round2(hs.sumOf { (it.num("cantidad") ?: 0.0) * precio(it.str("accion")) })) }
            obj("acciones" to porAccion, "socios" to porSocio,
                "validacion" to obj("todas_cuadran" to (porAccion.sumOf { it.num("num_emitidas_total")!! } == porSocio.sumOf { it.num("total_acciones")!! })))
        }

        // ── cases, rounds, commitments ─────────────────────────────────────────────────────────
        route("GET", "inversiones/casos/{id}/resumen/") { c ->
            val k = rec(c, "inversiones/casos")
            val id = k.str("id")
            val rondas = store.items("inversiones/asignaciones-ronda-caso").filter { it.str("caso_inversion") == id }
            val planes = store.items("inversiones/asignaciones-caso-plan").filter { it.str("caso_inversion") == id }
            val emps = store.items("inversiones/asignaciones-caso-emprendimiento").filter { it.str("caso_inversion") == id }
            val fondeado = sum(rondas, "monto_asignado")
            obj("caso" to id, "alias" to k.str("alias"), "status" to k.str("status"), "monto_presupuesto" to (k.num("monto_presupuesto") ?: 0.0),
                "monto_fondeado" to fondeado, "monto_asignado_a_planes" to sum(planes, "monto_asignado"), "monto_asignado_a_emprendimientos" to sum(emps, "monto_asignado"),
                "disponible" to round2(fondeado - sum(planes, "monto_asignado") - sum(emps, "monto_asignado")),
                "rondas" to rondas.map { store.view("inversiones/asignaciones-ronda-caso", it) }, "planes" to planes.map { store.view("inversiones/asignaciones-caso-plan", it) },
                "emprendimientos" to emps.map { store.view("inversiones/asignaciones-caso-emprendimiento", it) })
        }
        route("POST", "inversiones/casos/{id}/abrir-ronda/") { c ->
            val k = rec(c, "inversiones/casos")
            val b = c.body
            val ronda = store.add("inversiones/rondas", b.copy().also { r ->
                if (r.str("alias") == null) r.addProperty("alias", "Ronda ${k.str("alias")}")
                if (r.str("entidad") == null) r.addProperty("entidad", k.str("entidad") ?: entidadOf(k.str("emprendimiento")))
                r.addProperty("estado", "abierta")
                if (r.str("apertura") == null) r.addProperty("apertura", today())
            }, c.uid)
            val asig = store.add("inversiones/asignaciones-ronda-caso", obj("ronda" to ronda.str("id"), "caso_inversion" to k.str("id"),
                "monto_asignado" to (b.num("monto_asignado") ?: b.num("monto_objetivo") ?: k.num("monto_presupuesto") ?: 0.0),
                "moneda" to (k.str("moneda") ?: "MXN"), "fecha_asignacion" to today()), c.uid)
            created(store.view("inversiones/rondas", ronda).put("ronda", ronda.str("id")).put("asignacion", asig.str("id")))
        }
        route("POST", "inversiones/casos/{id}/publicar/") { c ->
            rec(c, "inversiones/casos")
            update(c, "inversiones/casos", c.p("id"), obj("status" to "publicado", "audience" to (c.body.str("audience") ?: "privado"), "publicado_at" to nowIso()))
        }
        route("POST", "inversiones/compromisos/{id}/pausar/") { c ->
            val k = rec(c, "inversiones/compromisos")
            if (k.str("estado") == "cancelado") fail(400, "El compromiso está cancelado.")
            update(c, "inversiones/compromisos", c.p("id"), obj("estado" to "pausado", "pausado_at" to nowIso()))
        }
        route("POST", "inversiones/compromisos/{id}/generar-cuota-ahora/") { c ->
            val k = rec(c, "inversiones/compromisos")
            if (k.str("estado") in setOf("pausado", "cancelado")) fail(400, "El compromiso está ${k.str("estado")}.")
            val n = store.items("inversiones/aportaciones").count { it.str("compromiso") == k.str("id") } + 1
            val a = store.add("inversiones/aportaciones", obj("compromiso" to k.str("id"), "socio" to k.str("socio"), "ronda" to k.str("ronda"),
                "entidad" to k.str("entidad"), "emprendimiento" to k.str("emprendimiento"), "monto" to (k.num("monto_cuota") ?: k.num("monto") ?: 0.0),
                "fecha" to today(), "descripcion" to "Cuota $n de ${k.str("alias") ?: "compromiso"}", "folio" to "C-$n"), c.uid)
            store.patch("inversiones/compromisos", k.str("id")!!, obj("cuotas_generadas" to n, "ultima_cuota" to today()))
            created(store.view("inversiones/aportaciones", a))
        }
        route("POST", "inversiones/rondas/{id}/emitir-acciones-pendientes/") { c ->
            val r = rec(c, "inversiones/rondas")
            val accion = r.str("accion_emitida") ?: fail(400, "La ronda no tiene acción emitida.")
            val precio = r.num("precio_por_accion") ?: store.get("inversiones/acciones", accion)?.num("valor_nominal") ?: fail(400, "La ronda no tiene precio por acción.")
            var procesadas = 0; var total = 0
            for (a in store.items("inversiones/aportaciones").filter { it.str("ronda") == r.str("id") && it.bool("acciones_emitidas") != true && it.str("socio") != null }) {
                val n = ((a.num("monto") ?: 0.0) / precio).toInt()
                buy(holding(a.str("socio")!!, accion), n, precio)
                a.addProperty("acciones_emitidas", true); a.addProperty("num_acciones", n)
                procesadas++; total += n
            }
            obj("aportaciones_procesadas" to procesadas, "total_acciones_emitidas" to total)
        }

        // ── dividends ──────────────────────────────────────────────────────────────────────────
        route("POST", "inversiones/dividendos-emision/{id}/distribuir/") { c ->
            val e = rec(c, "inversiones/dividendos-emision")
            if (e.bool("distribuido") == true) fail(400, "La emisión ya fue distribuida.")
            val dpa = e.num("dividendo_por_accion") ?: fail(400, "La emisión no tiene dividendo por acción.")
            val accion = e.str("accion") ?: fail(400, "La emisión no tiene acción.")
            val cobros = store.items("inversiones/tenencias-accion").filter { it.str("accion") == accion && (it.num("cantidad") ?: 0.0) > 0 }.map { h ->
                val n = h.num("cantidad") ?: 0.0
                store.add("inversiones/dividendos-cobro", obj("emision" to e.str("id"), "socio" to h.str("socio"), "accion" to accion, "cantidad_acciones_al_corte" to n.toInt(),
                    "monto_a_pagar" to round2(n * dpa), "estado" to "pendiente", "fecha_pago" to e.str("fecha_pago")), c.uid)
            }
            val total = round2(sum(cobros, "monto_a_pagar"))
            store.patch("inversiones/dividendos-emision", e.str("id")!!, obj("distribuido" to true, "estado" to "distribuido", "monto_total_distribuido" to total))
            obj("cobros_creados" to cobros.size, "monto_total_distribuido" to total)
        }
        route("POST", "inversiones/dividendos-cobro/{id}/marcar-pagado/") { c ->
            rec(c, "inversiones/dividendos-cobro")
            update(c, "inversiones/dividendos-cobro", c.p("id"), obj("estado" to "pagado", "fecha_pago_real" to (c.body.str("fecha_pago_real") ?: today()),
                "referencia_pago" to (c.body.str("referencia_pago") ?: "")))
        }

        // ── offers and share transfers ─────────────────────────────────────────────────────────
        val ofertas = "inversiones/ofertas-venta-accion"
        fun disponible(of: JsonObject) = ((of.num("cantidad_ofrecida") ?: 0.0) - (of.num("cantidad_vendida") ?: 0.0)).toInt()
        val deLaAccion = { _: Call, o: JsonObject ->
            if (o.str("entidad") == null) o.addProperty("entidad", accionOf(o)?.str("entidad"))
        }
        beforeCreate[ofertas] = { c, o -> deLaAccion(c, o); if (o.str("estado") == null) o.addProperty("estado", "activa") }
        beforeCreate["inversiones/transacciones-accion"] = { c, t -> deLaAccion(c, t); if (t.str("estado") == null) t.addProperty("estado", "pendiente") }
        store.decorate[ofertas] = { of, v -> v.addProperty("cantidad_disponible", disponible(of)) }
        route("POST", "inversiones/ofertas-venta-accion/{id}/cancelar/") { c ->
            rec(c, ofertas)
            update(c, ofertas, c.p("id"), obj("estado" to "cancelada"))
        }
        route("POST", "inversiones/ofertas/{id}/aceptar/") { c ->
            val o = rec(c, "inversiones/ofertas")
            if (o.str("estado") == "aceptada") fail(400, "La oferta ya fue aceptada.")
            val a = store.add("inversiones/aceptaciones", obj("oferta" to o.str("id"), "alias" to "Aceptación: ${o.str("alias")}", "monto" to o.num("monto"),
                "entidad" to o.str("entidad"), "aceptado_por" to c.uid, "desc_breve" to ""), c.uid)
            store.patch("inversiones/ofertas", o.str("id")!!, obj("estado" to "aceptada"))
            created(store.view("inversiones/aceptaciones", a))
        }
        route("POST", "inversiones/transacciones-accion/{id}/ejecutar/") { c ->
            val t = rec(c, "inversiones/transacciones-accion")
            if (t.str("estado") == "ejecutada") fail(400, "La transacción ya fue ejecutada.")
            val accion = t.str("accion") ?: fail(400, "Falta la acción.")
            val qty = (t.num("cantidad") ?: 0.0).toInt()
            val buyer = t.str("socio_comprador") ?: fail(400, "Falta el socio comprador.")
            val oferta = t.str("oferta_origen")?.let { store.get(ofertas, it) }
            if (oferta != null && qty > disponible(oferta)) fail(400, "La oferta solo tiene ${disponible(oferta)} acciones disponibles.")
            t.str("socio_vendedor")?.let { seller ->
                val h = holding(seller, accion)
                if ((h.num("cantidad") ?: 0.0) < qty) throw HttpError(400, obj("detail" to "El vendedor solo tiene ${(h.num("cantidad") ?: 0.0).toInt()} acciones."))
                h.addProperty("cantidad", (h.num("cantidad") ?: 0.0).toInt() - qty)
            }
            buy(holding(buyer, accion), qty, t.num("precio_por_accion") ?: 0.0)
            oferta?.let { of ->
                val left = disponible(of) - qty
                store.patch(ofertas, of.str("id")!!, obj("cantidad_vendida" to (of.num("cantidad_vendida") ?: 0.0).toInt() + qty,
                    "estado" to if (left <= 0) "vendida" else (of.str("estado") ?: "activa")))
            }
            update(c, "inversiones/transacciones-accion", t.str("id")!!, obj("estado" to "ejecutada", "ejecutada_at" to nowIso(),
                "monto_total" to round2(qty * (t.num("precio_por_accion") ?: 0.0))))
        }

        // ── accounting ─────────────────────────────────────────────────────────────────────────
        beforeCreate["contabilidad/asientos"] = { _, a ->
            val lineas = (a.list("lineas_input").ifEmpty { a.list("lineas") }).mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.map { l ->
                obj("cuenta_contable" to l.str("cuenta_contable"), "debe" to (l.num("debe") ?: 0.0), "haber" to (l.num("haber") ?: 0.0),
                    "descripcion" to l.str("descripcion"), "orden" to l.num("orden")?.toInt())
            }
            a.remove("lineas_input")
            a.add("lineas", arr(lineas))
            a.addProperty("total_debe", round2(lineas.sumOf { it.num("debe")!! }))
            a.addProperty("total_haber", round2(lineas.sumOf { it.num("haber")!! }))
            if (a.str("estado") == null) a.addProperty("estado", "borrador")
        }
        route("POST", "contabilidad/asientos/{id}/asentar/") { c ->
            val a = rec(c, "contabilidad/asientos")
            if (a.str("estado") == "asentado") fail(400, "El asiento ya está asentado.")
            if (a.list("lineas").size < 2) fail(400, "Un asiento necesita al menos dos líneas.")
            if (Math.abs((a.num("total_debe") ?: 0.0) - (a.num("total_haber") ?: 0.0)) > 0.005) fail(400, "El asiento no cuadra: debe ${a.num("total_debe")} ≠ haber ${a.num("total_haber")}.")
            store.get("contabilidad/periodos", a.str("periodo") ?: "")?.let { if (it.str("estado") == "cerrado") fail(400, "El período está cerrado.") }
            val n = store.items("contabilidad/asientos").count { it.str("emprendimiento") == a.str("emprendimiento") && it.str("estado") == "asentado" } + 1
            store.view("contabilidad/asientos", store.patch("contabilidad/asientos", a.str("id")!!, obj("estado" to "asentado", "numero" to n, "asentado_at" to nowIso()))!!)
        }
        /** Balances by account type over posted entries of [emp] dated within [desde, hasta]. */
        fun saldos(emp: String?, desde: String?, hasta: String?): Map<String, Double> {
            val out = HashMap<String, Double>()
            for (a in store.items("contabilidad/asientos").filter { it.str("estado") == "asentado" && (emp == null || it.str("emprendimiento") == emp) }) {
                val f = a.str("fecha") ?: ""
                if (desde != null && f < desde) continue
                if (hasta != null && f > hasta) continue
                for (l in a.list("lineas").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }) {
                    val tipo = store.get("contabilidad/cuentas", l.str("cuenta_contable") ?: "")?.str("tipo") ?: continue
                    val d = (l.num("debe") ?: 0.0) - (l.num("haber") ?: 0.0)
                    out[tipo] = (out[tipo] ?: 0.0) + if (tipo in setOf("activo", "costo", "gasto")) d else -d
                }
            }
            return out
        }
        route("GET", "contabilidad/balance-general/") { c ->
            val s = saldos(c.q("emprendimiento"), null, c.q("fecha"))
            val activos = s["activo"] ?: 0.0; val pasivos = s["pasivo"] ?: 0.0; val capital = s["capital"] ?: 0.0
            val utilidad = (s["ingreso"] ?: 0.0) - (s["costo"] ?: 0.0) - (s["gasto"] ?: 0.0)
            obj("emprendimiento" to c.q("emprendimiento"), "fecha" to (c.q("fecha") ?: today()), "activos_total" to round2(activos), "pasivos_total" to round2(pasivos),
                "patrimonio_total" to round2(capital), "utilidad_del_periodo" to round2(utilidad),
                "verificacion" to obj("cuadra" to (Math.abs(activos - pasivos - capital - utilidad) < 0.01), "diferencia" to round2(activos - pasivos - capital - utilidad)))
        }
        route("GET", "contabilidad/estado-resultados/") { c ->
            val s = saldos(c.q("emprendimiento"), c.q("desde"), c.q("hasta"))
            val ing = s["ingreso"] ?: 0.0; val cos = s["costo"] ?: 0.0; val gas = s["gasto"] ?: 0.0
            obj("emprendimiento" to c.q("emprendimiento"), "desde" to c.q("desde"), "hasta" to c.q("hasta"), "ingresos_total" to round2(ing), "costos_total" to round2(cos),
                "gastos_total" to round2(gas), "utilidad_bruta" to round2(ing - cos), "utilidad_neta" to round2(ing - cos - gas))
        }

        // ── wallets ────────────────────────────────────────────────────────────────────────────
        /** Signed amounts of the money moved in or out of wallet [m] (movimientos, ingresos, egresos). */
        fun flows(m: String): List<Pair<String, Double>> =
            store.items("finanzas/movimientos").filter { it.str("monedero") == m }.map { (it.str("fecha") ?: "") to (if (it.str("tipo") in setOf("pago", "retiro")) -1 else 1) * (it.num("monto") ?: 0.0) } +
                store.items("finanzas/ingresos").filter { it.str("monedero") == m }.map { (it.str("fecha") ?: "") to (it.num("monto") ?: 0.0) } +
                store.items("finanzas/egresos").filter { it.str("monedero") == m }.map { (it.str("fecha") ?: "") to -(it.num("monto") ?: 0.0) }
        fun saldo(m: JsonObject, before: String? = null) = (m.num("saldo_inicial") ?: 0.0) + flows(m.str("id")!!).filter { before == null || it.first < before }.sumOf { it.second }
        store.decorate["finanzas/cuentas"] = { m, v -> v.addProperty("saldo", round2(saldo(m))) }

        route("GET", "finanzas/cobros-pagos/calendario/") { c ->
            val ym = YearMonth.of(c.q("year")?.toIntOrNull() ?: LocalDate.now().year, c.q("month")?.toIntOrNull() ?: LocalDate.now().monthValue)
            val sel = c.q("monedero")
            val emp = c.q("emprendimiento")
            val wallets = store.items("finanzas/cuentas").filter { w ->
                if (sel != null && sel != "todos") w.str("id") == sel else emp == null || w.str("emprendimiento") == emp
            }
            val ids = wallets.mapNotNull { it.str("id") }.toSet()
            val filters = listOf("entidad", "emprendimiento", "estacion", "artefacto", "arver", "plan").mapNotNull { k -> c.q(k)?.let { k to it } }
            val cps = store.items("finanzas/cobros-pagos").filter { cp ->
                cp.bool("activo") != false && (cp.str("monedero") == null || cp.str("monedero") in ids || sel == null) &&
                    filters.all { (k, v) -> !cp.has(k) || cp.ids(k).contains(v) }
            }
            var running = wallets.sumOf { saldo(it, ym.atDay(1).toString()) }
            val out = JsonObject()
            for (day in 1..ym.lengthOfMonth()) {
                val d = ym.atDay(day)
                val events = cps.filter { occursOn(it, d) }.map { cp ->
                    obj("alias" to (cp.str("alias") ?: ""), "tipo" to (cp.str("tipo") ?: "pago"), "monto" to (cp.num("monto") ?: 0.0), "fuente" to "cobropago", "ref_id" to cp.str("id"))
                } + wallets.flatMap { w -> store.items("finanzas/movimientos").filter { it.str("monedero") == w.str("id") && it.str("fecha")?.take(10) == d.toString() } }.map { m ->
                    obj("alias" to (m.str("alias") ?: ""), "tipo" to (m.str("tipo") ?: "cobro"), "monto" to (m.num("monto") ?: 0.0), "fuente" to "movimiento", "ref_id" to m.str("id"))
                }
                running += wallets.sumOf { w -> flows(w.str("id")!!).filter { it.first.take(10) == d.toString() }.sumOf { it.second } }
                // scheduled cobros/pagos from today on are projected into the balance
                if (!d.isBefore(LocalDate.now())) running += events.filter { it.str("fuente") == "cobropago" }.sumOf { (if (it.str("tipo") == "pago") -1 else 1) * it.num("monto")!! }
                out.add(d.toString(), obj("saldo" to round2(running), "cobros_pagos" to events))
            }
            out
        }
    }

    /** Whether a cobro/pago falls on [d]: its date when one-off, else its frequency from fecha_inicio. */
    internal fun occursOn(cp: JsonObject, d: LocalDate): Boolean {
        fun parse(s: String?) = s?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
        if (cp.bool("es_recurrente") != true) return parse(cp.str("fecha") ?: cp.str("fecha_inicio")) == d
        val start = parse(cp.str("fecha_inicio") ?: cp.str("fecha")) ?: return false
        if (d.isBefore(start) || parse(cp.str("fecha_fin"))?.let { d.isAfter(it) } == true) return false
        val cada = (cp.num("cada") ?: 1.0).toLong().coerceAtLeast(1)
        return when (cp.str("frecuencia")) {
            "diaria", "diario" -> java.time.temporal.ChronoUnit.DAYS.between(start, d) % cada == 0L
            "semanal" -> java.time.temporal.ChronoUnit.DAYS.between(start, d) % (7 * cada) == 0L
            "quincenal" -> listOfNotNull(cp.num("dia_1")?.toInt() ?: start.dayOfMonth, cp.num("dia_2")?.toInt() ?: ((start.dayOfMonth + 14) % 28 + 1)).contains(d.dayOfMonth)
            "anual" -> d.dayOfMonth == start.dayOfMonth && d.month == start.month && (d.year - start.year) % cada == 0L
            else -> java.time.temporal.ChronoUnit.MONTHS.between(start.withDayOfMonth(1), d.withDayOfMonth(1)) % cada == 0L &&
                d.dayOfMonth == minOf(cp.num("dia_1")?.toInt() ?: start.dayOfMonth, d.lengthOfMonth())
        }
    }
}
