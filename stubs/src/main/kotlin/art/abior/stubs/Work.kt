// Stand-in for the app's backend server, for local runs and tests: work tracking. Events and
// reminders of the caller, recurrences, state-changing actions on avisos, criterios, componentes,
// módulos (new ones not obsolete), requisiciones and cursos, the latest test release, plan
// replication, versions of published procedures, plan and emprendimiento dashboards, the workload
// preparation (capacity against pending hours, with a proposed schedule) and note-change pushes.
package art.abior.stubs

import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime

object Work {
    private val DONE = setOf("completado", "completada", "terminado", "archivado", "cancelado", "cancelada", "cerrado")

    fun routes(srv: StubServer) = with(srv) {
        val store = store

        fun rec(c: Call, coll: String) = visible(c, coll, c.p("id"))
        fun myEmps(uid: String) = store.items("perms/gafetes").filter { it.str("user") == uid && it.bool("activo") != false }.mapNotNull { it.str("emprendimiento") }.toSet()
        fun date(s: String?): LocalDate? = s?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }

        // ── events and reminders ───────────────────────────────────────────────────────────────
        fun mine(c: Call, e: JsonObject) = e.str("responsable") == c.uid || e.str("created_by") == c.uid || e.str("emprendimiento") in myEmps(c.uid)
        route("GET", "desar/eventos/mis-pasados/") { c ->
            val now = nowIso()
            val rows = store.items("desar/eventos").filter { mine(c, it) && ((it.str("fecha_fin") ?: it.str("fecha_inicio")) ?: "") < now }
                .sortedByDescending { it.str("fecha_inicio") ?: "" }
            arr(rows.take(c.q("limit")?.toIntOrNull() ?: rows.size).map { store.view("desar/eventos", it) })
        }
        route("GET", "desar/eventos/mis-proximos/") { c ->
            val now = nowIso()
            arr(store.items("desar/eventos").filter { mine(c, it) && ((it.str("fecha_fin") ?: it.str("fecha_inicio")) ?: "") >= now }
                .sortedBy { it.str("fecha_inicio") ?: "" }.map { store.view("desar/eventos", it) })
        }
        route("GET", "desar/eventos/{id}/recordatorios/") { c ->
            val e = rec(c, "desar/eventos")
            arr(store.items("utils/recordatorios").filter { it.str("object_id") == e.str("id") }.map { store.view("utils/recordatorios", it) })
        }
        beforeCreate["utils/recordatorios"] = { c, r ->
            if (r.str("usuario") == null) r.addProperty("usuario", c.uid)
            for ((k, v) in mapOf("activo" to true, "disparado" to false, "descartado" to false)) if (!r.has(k)) r.addProperty(k, v)
            if (r.str("nivel") == null) r.addProperty("nivel", "notif")
        }
        route("POST", "utils/recurrencias/crear-para-objeto/") { c ->
            val b = c.body
            val target = store.find(b.str("object_id")) ?: fail(404, "Objeto no encontrado.")
            val r = store.add("utils/recurrencias", obj("content_type_model" to b.str("content_type_model"), "content_type_str" to b.str("content_type_model"),
                "object_id" to target.str("id"), "objeto_alias" to store.aliasOf(target), "frecuencia" to (b.str("frecuencia") ?: "mensual"),
                "cada" to (b.num("cada")?.toInt() ?: 1), "fecha_inicio" to (b.str("fecha_inicio") ?: today()), "fecha_fin" to b.str("fecha_fin"),
                "activo" to true, "proxima_ejecucion" to (b.str("fecha_inicio") ?: today())), c.uid)
            if (target.bool("es_plantilla") == true) generarOrdenes(target, r, c.uid)
            created(store.view("utils/recurrencias", r))
        }

        // Tareas and quehaceres belong to the emprendimiento of their quehacer, plan or target object when none is sent.
        fun inherit(vararg parents: String): (Call, JsonObject) -> Unit = { _, o ->
            if (o.str("emprendimiento") == null) parents.firstNotNullOfOrNull { store.find(o.str(it))?.str("emprendimiento") }?.let { o.addProperty("emprendimiento", it) }
        }
        beforeCreate["desar/tareas"] = inherit("quehacer", "object_id")
        beforeCreate["desar/quehaceres"] = inherit("plan", "object_id")

        // ── simple state actions ───────────────────────────────────────────────────────────────
        fun flip(coll: String, verb: String, changes: (Call) -> JsonObject) {
            route("POST", "$coll/{id}/$verb/") { c ->
                rec(c, coll)
                update(c, coll, c.p("id"), changes(c))
            }
        }
        flip("desar/avisos", "archivar") { obj("archivado" to true, "activo" to false) }
        // An aviso's targets: the objects it is linked to (desar/aviso-targets), named; lists by target.
        fun targetsOf(a: JsonObject) = store.items("desar/aviso-targets").filter { it.str("aviso") == a.str("id") }
        store.decorate["desar/avisos"] = { a, v ->
            v.add("targets", arr(targetsOf(a).map { t ->
                obj("id" to t.str("id"), "content_type_model" to t.str("content_type_model"), "object_id" to t.str("object_id"),
                    "target_alias" to store.find(t.str("object_id"))?.let { store.aliasOf(it) })
            }))
        }
        route("GET", "desar/avisos/") { c ->
            val target = c.q("target_object_id")
            list(c, "desar/avisos", store.items("desar/avisos").filter { a ->
                target == null || a.str("object_id") == target || targetsOf(a).any { it.str("object_id") == target }
            })
        }
        flip("desar/criterios-aceptacion", "cumplir") { c -> obj("cumplido" to true, "cumplido_por" to c.uid, "cumplido_at" to nowIso()) }
        flip("desar/criterios-aceptacion", "desmarcar") { obj("cumplido" to false, "cumplido_por" to null, "cumplido_at" to null) }
        flip("diseno/componentes", "hacer-obsoleto") { obj("obsoleto" to true) }
        flip("diseno/modulos", "hacer-obsoleto") { obj("obsoleto" to true) }
        // A new componente or módulo is not obsolete, so the lists filtered by obsoleto=false hold it.
        for (coll in listOf("diseno/componentes", "diseno/modulos")) beforeCreate[coll] = { _, o -> if (!o.has("obsoleto")) o.addProperty("obsoleto", false) }
        // The latest test release of a test version or test artefacto: the highest version_code.
        route("GET", "artefa/test-releases/latest/") { c ->
            store.items("artefa/test-releases").filter { r -> listOf("test_version", "test_artefa").all { k -> c.q(k)?.let { r.str(k) == it } ?: true } }
                .maxByOrNull { it.num("version_code") ?: 0.0 }?.let { store.view("artefa/test-releases", it) } ?: fail(404, "Sin releases.")
        }

        // Órdenes de compra: line subtotals and the orden's total from its lines; a subscription's
        // template (es_plantilla) and its recurrence; the órdenes the recurrence generated.
        beforeCreate["compras/orden-lineas"] = { _, l -> l.addProperty("subtotal", round2((l.num("cantidad") ?: 1.0) * (l.num("costo_unitario") ?: 0.0))) }
        beforeCreate["compras/ordenes"] = { _, o ->
            if (!o.has("es_plantilla")) o.addProperty("es_plantilla", false)
            if (o.str("status") == null) o.addProperty("status", "borrador")
        }
        store.decorate["compras/ordenes"] = { o, v ->
            v.addProperty("total", round2(store.items("compras/orden-lineas").filter { it.str("orden") == o.str("id") }.sumOf { it.num("subtotal") ?: 0.0 }))
        }
        route("GET", "compras/ordenes/{id}/recurrencia/") { c ->
            val o = rec(c, "compras/ordenes")
            store.view("utils/recurrencias", store.items("utils/recurrencias").firstOrNull { it.str("object_id") == o.str("id") } ?: fail(404, "Sin recurrencia."))
        }

        // Requisiciones: pendiente → aprobada → completada, or cancelada; repeated actions warn.
        fun requisicion(verb: String, to: String, extra: (Call) -> JsonObject) = route("POST", "compras/requisiciones/{id}/$verb/") { c ->
            val r = rec(c, "compras/requisiciones")
            val from = r.str("status") ?: "pendiente"
            val warning = when {
                from == to -> "La requisición ya estaba $to."
                from == "cancelada" || from == "completada" -> throw HttpError(400, obj("detail" to "La requisición está $from.", "warning" to "No se puede pasar de $from a $to."))
                to == "completada" && from != "aprobada" -> "La requisición se completó sin aprobación previa."
                else -> null
            }
            val v = update(c, "compras/requisiciones", r.str("id")!!, extra(c).put("status", to))
            if (warning != null) v.addProperty("warning", warning)
            v
        }
        requisicion("aprobar", "aprobada") { c -> obj("aprobado_por" to c.uid, "aprobado_at" to nowIso()) }
        requisicion("cancelar", "cancelada") { c -> obj("cancelado_motivo" to (c.body.str("motivo") ?: "")) }
        requisicion("marcar-completada", "completada") { obj("completado_at" to nowIso()) }

        // Enrolment; credacs that a course unlocks get a pending grant for the new student.
        route("POST", "cursos/cursos/{id}/inscribir/") { c ->
            val curso = rec(c, "cursos/cursos")
            val cid = curso.str("id")
            val existing = store.items("cursos/inscripciones").firstOrNull { it.str("curso") == cid && it.str("user") == c.uid }
            val ins = existing ?: store.add("cursos/inscripciones", obj("curso" to cid, "user" to c.uid, "estado" to "inscrito"), c.uid)
            var grants = 0
            if (existing == null) {
                val gafete = store.items("perms/gafetes").firstOrNull { it.str("user") == c.uid && it.str("emprendimiento") == curso.str("emprendimiento") }
                for (cr in store.items("desar/credacs").filter { cid in it.ids("cursos_que_otorgan_acceso") }) {
                    store.add("desar/pending-curso-grants", obj("credac" to cr.str("id"), "credac_alias" to cr.str("alias"), "curso" to cid, "curso_name" to curso.str("name"),
                        "requester" to (gafete?.str("id") ?: c.uid), "requester_user_email" to c.me.str("email"), "requester_user_first_name" to c.me.str("nombre"),
                        "requester_user_last_name" to c.me.str("apellidos"), "status" to "pending", "emprendimiento" to cr.str("emprendimiento")), c.uid).also {
                        store.credacNotice(cr.str("user_admin") ?: cr.str("created_by"), "${store.userName(c.me)} se inscribió en ${curso.str("name")} y necesita acceso a ${cr.str("alias")}",
                            "desar.pendingcursogrant", it.str("id"))
                    }
                    grants++
                }
            }
            obj("detail" to if (existing == null) "Inscripción registrada." else "Ya estabas inscrito.", "inscripcion" to ins.str("id"),
                "curso" to cid, "estado" to ins.str("estado"), "pending_grants_creados" to grants)
        }

        // ── plans ──────────────────────────────────────────────────────────────────────────────
        route("POST", "desar/planes/{id}/replicar/") { c ->
            val plan = rec(c, "desar/planes")
            val b = c.body
            val prefix = b.str("alias_prefijo") ?: "Copia de "
            fun clone(coll: String, src: JsonObject, changes: JsonObject): JsonObject {
                val o = src.copy(); for (k in listOf("id", "created_at", "updated_at", "created_by")) o.remove(k)
                return store.add(coll, o.merge(changes), c.uid)
            }
            val np = clone("desar/planes", plan, obj("alias" to prefix + (plan.str("alias") ?: ""), "status" to "sin_iniciar"))
            var fases = 0; var quehaceres = 0; var pasos = 0
            if (b.bool("incluir_fases") != false) store.items("desar/fases").filter { it.str("plan") == plan.str("id") }.forEach { clone("desar/fases", it, obj("plan" to np.str("id"))); fases++ }
            if (b.bool("incluir_quehaceres") != false) store.items("desar/quehaceres").filter { it.str("plan") == plan.str("id") }.forEach { q ->
                val nq = clone("desar/quehaceres", q, obj("plan" to np.str("id"), "status" to "sin_iniciar")); quehaceres++
                if (b.bool("incluir_pasos") == true) store.items("desar/tareas").filter { it.str("quehacer") == q.str("id") }.forEach {
                    clone("desar/tareas", it, obj("quehacer" to nq.str("id"), "status" to "sin_iniciar", "fecha_inicio" to null, "fecha_fin" to null)); pasos++
                }
            }
            obj("id" to np.str("id"), "alias" to np.str("alias"), "fases_copiadas" to fases, "quehaceres_copiados" to quehaceres, "tareas_copiadas" to pasos)
        }
        fun byStatus(rows: List<JsonObject>) = rows.groupingBy { it.str("status") ?: "sin_iniciar" }.eachCount()
        route("GET", "desar/planes/{id}/dashboard/") { c ->
            val plan = rec(c, "desar/planes")
            val qs = store.items("desar/quehaceres").filter { it.str("plan") == plan.str("id") }
            val ts = store.items("desar/tareas").filter { t -> qs.any { it.str("id") == t.str("quehacer") } }
            val done = ts.count { it.str("status") in DONE }
            val consumos = store.items("desar/consumos").filter { k -> ts.any { it.str("id") == k.str("tarea") } || qs.any { it.str("id") == k.str("quehacer") } }
            obj("plan" to plan.str("id"), "alias" to plan.str("alias"), "status" to plan.str("status"),
                "quehaceres" to obj("total" to qs.size, "por_status" to byStatus(qs)),
                "tareas" to obj("total" to ts.size, "completadas" to done, "por_status" to byStatus(ts)),
                "avance_pct" to if (ts.isEmpty()) 0.0 else round2(100.0 * done / ts.size),
                "est_tiempo_total" to ts.sumOf { it.num("est_tiempo") ?: 0.0 }, "est_dinero_total" to ts.sumOf { it.num("est_dinero") ?: 0.0 },
                "presupuesto" to (plan.num("presupuesto") ?: 0.0), "consumos" to consumos.size)
        }
        route("GET", "emprendimientos/{id}/dashboard/") { c ->
            val e = rec(c, "emprendimientos")
            val eid = e.str("id")
            fun of(coll: String) = store.items(coll).filter { it.str("emprendimiento") == eid }
            val tareas = of("desar/tareas")
            obj("emprendimiento" to eid, "alias" to e.str("alias"),
                "miembros" to store.items("perms/gafetes").count { it.str("emprendimiento") == eid && it.bool("activo") != false },
                "artefactos" to of("artefactos").size, "estaciones" to of("estaciones").size, "planes" to of("desar/planes").size,
                "quehaceres" to of("desar/quehaceres").size, "tareas" to obj("total" to tareas.size, "por_status" to byStatus(tareas)),
                "eventos_proximos" to of("desar/eventos").count { (it.str("fecha_inicio") ?: "") >= nowIso() },
                "notas" to of("desar/notas").size, "desar" to obj("planes" to arr(of("desar/planes").map { store.view("desar/planes", it) })))
        }

        // ── published versions (procedpasos, procedimientos, procesos) ─────────────────────────
        for (coll in listOf("desar/procedpasos", "organizacion/procedimientos", "organizacion/procesos")) {
            route("POST", "$coll/{id}/publicar/") { c ->
                val r = rec(c, coll)
                val n = store.items("versiones").count { it.str("objeto") == r.str("id") } + 1
                val label = "$n.0.0"
                val snap = r.copy()
                store.add("versiones", obj("objeto" to r.str("id"), "coleccion" to coll, "mayor" to n, "menor" to 0, "parche" to 0, "version_label" to label,
                    "alias" to "${r.str("alias")} v$label", "notas_publicacion" to (c.body.str("notas") ?: ""), "snapshot" to snap, "publicado_por" to c.uid), c.uid)
                store.view(coll, store.patch(coll, r.str("id")!!, obj("version_actual_label" to label, "status_edicion" to "publicada"))!!).put("version", label)
            }
            route("GET", "$coll/{id}/versiones/") { c ->
                val r = rec(c, coll)
                store.page(store.items("versiones").filter { it.str("objeto") == r.str("id") }.reversed().map { store.view("versiones", it) }, c.query)
            }
            afterPatch[coll] = { _, before, after ->
                if (before.str("status_edicion") == "publicada" && after.str("status_edicion") == "publicada" && before.entrySet().any { (k, v) -> k !in setOf("updated_at", "status") && after.get(k) != v }) {
                    after.addProperty("status_edicion", "draft")
                }
            }
        }

        // ── notes: every save is pushed with the session that made it ──────────────────────────
        afterPatch["desar/notas"] = { c, _, after -> realtime.notaUpdated(c, after) }

        // ── workload preparation ───────────────────────────────────────────────────────────────
        fun hoursOn(cap: JsonObject?, d: LocalDate): Double = cap?.num("horas_" + when (d.dayOfWeek) {
            DayOfWeek.MONDAY -> "lunes"; DayOfWeek.TUESDAY -> "martes"; DayOfWeek.WEDNESDAY -> "miercoles"; DayOfWeek.THURSDAY -> "jueves"
            DayOfWeek.FRIDAY -> "viernes"; DayOfWeek.SATURDAY -> "sabado"; else -> "domingo"
        }) ?: 0.0
        fun startOfDay(cap: JsonObject?) = cap?.str("hora_inicio_dia")?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: LocalTime.of(9, 0)
        fun hoursBetween(a: String?, b: String?): Double {
            fun at(s: String?) = s?.let { t -> runCatching { OffsetDateTime.parse(t).toLocalDateTime() }.getOrNull() ?: runCatching { LocalDateTime.parse(t) }.getOrNull() }
            val x = at(a) ?: return 0.0
            val y = at(b) ?: return 0.0
            return maxOf(0.0, java.time.Duration.between(x, y).toMinutes() / 60.0)
        }

        route("GET", "desar/preparacion/dashboard/") { c ->
            val emp = c.q("emprendimiento")
            val dias = (c.q("dias")?.toIntOrNull() ?: 14).coerceIn(1, 120)
            val desde = LocalDate.now()
            val days = (0 until dias).map { desde.plusDays(it.toLong()) }
            val gafetes = store.items("perms/gafetes").filter { (emp == null || it.str("emprendimiento") == emp) && it.bool("activo") != false && it.str("agente") == null }
            val caps = gafetes.associate { g -> g.str("id")!! to store.items("desar/capacidades-gafete").lastOrNull { it.str("gafete") == g.str("id") } }
            val eventos = store.items("desar/eventos").filter { (emp == null || it.str("emprendimiento") == emp) && date(it.str("fecha_inicio"))?.let { d -> d in days } == true }
            val eventosH = eventos.sumOf { hoursBetween(it.str("fecha_inicio"), it.str("fecha_fin")) }
            // free hours per gafete per day, after events of its user
            val free = HashMap<String, DoubleArray>()
            for (g in gafetes) {
                val arr = DoubleArray(dias) { i -> hoursOn(caps[g.str("id")], days[i]) }
                eventos.filter { it.str("responsable") == g.str("user") }.forEach { e -> date(e.str("fecha_inicio"))?.let { d ->
                    val i = days.indexOf(d); if (i >= 0) arr[i] = maxOf(0.0, arr[i] - hoursBetween(e.str("fecha_inicio"), e.str("fecha_fin"))) } }
                free[g.str("id")!!] = arr
            }
            val capacidad = gafetes.sumOf { g -> days.sumOf { hoursOn(caps[g.str("id")], it) } }
            val capacidadDisp = free.values.sumOf { it.sum() }
            val usado = HashMap<String, Double>()
            val pendientes = store.items("desar/tareas").filter { (emp == null || it.str("emprendimiento") == emp || store.find(it.str("quehacer"))?.str("emprendimiento") == emp) && it.str("status") !in DONE }
                .sortedWith(compareBy(nullsLast()) { it.str("fecha_limite") })
            val advertencias = ArrayList<String>()
            val filas = pendientes.map { t ->
                val est = t.num("est_tiempo") ?: 0.0
                val g = gafetes.firstOrNull { it.str("id") == t.str("asignado_a") } ?: gafetes.firstOrNull()
                val slots = ArrayList<JsonObject>()
                var left = est
                val f = g?.let { free[it.str("id")] }
                if (f != null && est > 0) for (i in 0 until dias) {
                    if (left <= 0) break
                    val used = hoursOn(caps[g.str("id")], days[i]) - f[i]
                    val take = minOf(left, f[i]); if (take <= 0) continue
                    val start = days[i].atTime(startOfDay(caps[g.str("id")])).plusMinutes((used * 60).toLong())
                    slots += obj("fecha_inicio" to start.toString(), "fecha_fin" to start.plusMinutes((take * 60).toLong()).toString(), "horas" to round2(take), "es_continuacion" to slots.isNotEmpty())
                    f[i] -= take; left -= take
                    usado[g.str("id")!!] = (usado[g.str("id")!!] ?: 0.0) + take
                }
                val limite = date(t.str("fecha_limite"))
                val alerta = when {
                    est <= 0 -> "omitida"
                    g == null || caps[g.str("id")] == null -> "sin_capacidad"
                    limite != null && limite.isBefore(desde) -> "tarde"
                    left > 0 -> "no_agendada"
                    limite != null && slots.isNotEmpty() && date(slots.last().str("fecha_fin"))!!.isAfter(limite) -> "tarde"
                    limite != null && slots.isNotEmpty() && !date(slots.last().str("fecha_fin"))!!.isBefore(limite) -> "apretado"
                    else -> "ok"
                }
                if (alerta == "tarde") advertencias += "${t.str("alias")} no alcanza su fecha límite"
                obj("id" to t.str("id"), "alias" to t.str("alias"), "asignado_a" to t.str("asignado_a"), "quehacer_id" to t.str("quehacer"),
                    "quehacer_alias" to store.find(t.str("quehacer"))?.let { store.aliasOf(it) }, "est_tiempo" to est, "limite_tiempo" to (t.num("limite_tiempo") ?: 0.0),
                    "fecha_limite" to t.str("fecha_limite"), "fecha_inicio_actual" to t.str("fecha_inicio"), "fecha_fin_actual" to t.str("fecha_fin"),
                    "propuesta_fecha_inicio" to slots.firstOrNull()?.str("fecha_inicio"), "propuesta_fecha_fin" to slots.lastOrNull()?.str("fecha_fin"),
                    "horas_pendientes_no_agendadas" to round2(maxOf(0.0, left)), "alerta" to alerta,
                    "omitida_motivo" to if (est <= 0) "Sin estimación de tiempo" else null, "slots" to slots)
            }
            val demanda = pendientes.sumOf { it.num("est_tiempo") ?: 0.0 }
            val laborables = days.count { d -> gafetes.any { hoursOn(caps[it.str("id")], d) > 0 } }.coerceAtLeast(1)
            val deficit = maxOf(0.0, demanda - capacidadDisp)
            val alerta = when {
                capacidad <= 0 -> "sin_capacidad"
                deficit > 0 -> "deficit"
                demanda > 0.8 * capacidadDisp -> "apretado"
                else -> "ok"
            }
            if (caps.values.any { it == null }) advertencias += "${caps.values.count { it == null }} gafete(s) sin capacidad configurada"
            obj("rango" to obj("desde" to desde.toString(), "hasta" to days.last().toString()),
                "capacidad_h_periodo" to round2(capacidad), "capacidad_h_promedio_dia_laboral" to round2(capacidad / laborables),
                "eventos_h_periodo" to round2(eventosH), "capacidad_disponible_h" to round2(capacidadDisp), "demanda_total_h" to round2(demanda),
                "deficit_h" to round2(deficit), "horas_por_dia_necesarias" to round2(demanda / laborables), "alerta_global" to alerta,
                "tareas_pendientes" to filas, "advertencias" to advertencias,
                "por_gafete" to gafetes.map { g ->
                    val cap = free[g.str("id")]!!.sum() + (usado[g.str("id")] ?: 0.0)
                    val u = usado[g.str("id")] ?: 0.0
                    obj("gafete_id" to g.str("id"), "capacidad_h_disponible" to round2(cap), "tiempo_h_usado" to round2(u),
                        "tiempo_h_libre" to round2(cap - u), "porcentaje_uso" to if (cap > 0) round2(100 * u / cap) else 0.0)
                })
        }
        route("POST", "desar/preparacion/aplicar-propuesta/") { c ->
            val mineEmps = myEmps(c.uid)
            val slots = c.body.list("slots").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }
            val noAut = ArrayList<String>()
            var aplicados = 0
            for ((tid, group) in slots.groupBy { it.str("tarea_id") ?: "" }) {
                val t = store.get("desar/tareas", tid)
                val emp = t?.str("emprendimiento") ?: store.find(t?.str("quehacer"))?.str("emprendimiento")
                if (t == null || (emp != null && emp !in mineEmps)) { noAut += tid; continue }
                store.patch("desar/tareas", tid, obj("fecha_inicio" to group.mapNotNull { it.str("fecha_inicio") }.minOrNull(), "fecha_fin" to group.mapNotNull { it.str("fecha_fin") }.maxOrNull()))
                aplicados++
            }
            val emp = c.body.str("emprendimiento")
            realtime.preparacionChanged("propuesta_aplicada", null, emp, emp?.let { e -> store.items("perms/gafetes").filter { it.str("emprendimiento") == e }.mapNotNull { it.str("user") } } ?: listOf(c.uid))
            obj("aplicados" to aplicados, "no_autorizadas" to noAut)
        }
        val capacityChanged: (Call, JsonObject) -> Unit = { c, cap ->
            val g = store.get("perms/gafetes", cap.str("gafete") ?: "")
            realtime.preparacionChanged("capacidad_actualizada", g?.str("id"), g?.str("emprendimiento"), listOfNotNull(g?.str("user"), c.uid).distinct())
        }
        // A capacity posted without a gafete is the caller's own: its gafete in the emprendimiento sent, or its first.
        beforeCreate["desar/capacidades-gafete"] = { c, cap ->
            if (cap.str("gafete") == null) store.items("perms/gafetes").filter { it.str("user") == c.uid && it.bool("activo") != false && it.str("agente") == null }
                .let { gs -> gs.firstOrNull { it.str("emprendimiento") == cap.str("emprendimiento") } ?: gs.firstOrNull() }?.let { cap.addProperty("gafete", it.str("id")) }
        }
        store.decorate["desar/capacidades-gafete"] = { cap, v ->
            v.addProperty("horas_total_semana", round2(listOf("lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo").sumOf { cap.num("horas_$it") ?: 0.0 }))
        }
        afterCreate["desar/capacidades-gafete"] = capacityChanged
        afterPatch["desar/capacidades-gafete"] = { c, _, after -> capacityChanged(c, after) }
    }

    /**
     * The órdenes a subscription's recurrence [r] generated from template [plantilla]: one per date
     * it falls on from its start through today, each with the template's lines.
     */
    private fun StubServer.generarOrdenes(plantilla: JsonObject, r: JsonObject, uid: String) {
        val start = LocalDate.parse(r.str("fecha_inicio")!!.take(10))
        val regla = obj("es_recurrente" to true, "frecuencia" to r.str("frecuencia"), "cada" to r.num("cada"), "fecha_inicio" to r.str("fecha_inicio"), "fecha_fin" to r.str("fecha_fin"))
        val lineas = store.items("compras/orden-lineas").filter { it.str("orden") == plantilla.str("id") }
        var d = start
        while (!d.isAfter(LocalDate.now())) {
            if (Money.occursOn(regla, d)) {
                val o = store.add("compras/ordenes", plantilla.deepCopy().apply {
                    listOf("id", "created", "created_at").forEach { remove(it) }; addProperty("es_plantilla", false); addProperty("orden_origen", plantilla.str("id"))
                    addProperty("status", "pendiente"); addProperty("fecha_emision", d.toString()); addProperty("alias", "${plantilla.str("alias")} $d")
                }, uid)
                for (l in lineas) store.add("compras/orden-lineas", l.deepCopy().apply { remove("id"); addProperty("orden", o.str("id")) }, uid)
            }
            d = d.plusDays(1)
        }
    }

}
