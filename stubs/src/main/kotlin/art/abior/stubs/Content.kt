// Stand-in for the app's backend server, for local runs and tests: published content. Blog (article
// views counted, comments held for moderation, reactions and subscriptions toggled, analytics summed),
// the social feed (multipart posts with media and polls, votes, feed pushes), marketing studies
// (freeze, plan from a finding, survey answers and metrics) and executor runs (cancel, force, retry, resume).
package art.abior.stubs

import com.google.gson.JsonObject
import java.time.LocalDate

object Content {
    fun routes(srv: StubServer) = with(srv) {
        val store = store
        fun rec(c: Call, coll: String) = visible(c, coll, c.p("id"))

        // ── blog ───────────────────────────────────────────────────────────────────────────────
        store.decorate["blog/articulos"] = { a, v ->
            v.add("reacciones_count", json(store.items("blog/reacciones").filter { it.str("articulo") == a.str("id") }.groupingBy { it.str("tipo") ?: "like" }.eachCount()))
            v.addProperty("views_count", store.items("blog/vistas").count { it.str("articulo") == a.str("id") })
            v.addProperty("comentarios_count", store.items("blog/comentarios").count { it.str("articulo") == a.str("id") && it.str("estado") == "aprobado" })
        }
        route("GET", "blog/articulos/{id}/") { c ->
            val a = rec(c, "blog/articulos")
            store.add("blog/vistas", obj("articulo" to a.str("id"), "blog" to a.str("blog"), "user" to c.uid, "fecha" to today()))
            store.view("blog/articulos", a)
        }
        beforeCreate["blog/comentarios"] = { c, k ->
            k.addProperty("estado", "pendiente")
            val name = store.userName(c.me)
            k.addProperty("autor_nombre", name)
            k.addProperty("autor_nombre_display", name)
            val emp = store.find(store.find(k.str("articulo"))?.str("blog"))?.str("emprendimiento")
            store.items("perms/gafetes").firstOrNull { it.str("user") == c.uid && (emp == null || it.str("emprendimiento") == emp) }?.let { k.addProperty("autor_gafete", it.str("id")) }
        }
        route("POST", "blog/reacciones/toggle/") { c ->
            val art = c.body.str("articulo") ?: throw HttpError(400, obj("articulo" to listOf("Este campo es requerido.")))
            store.get("blog/articulos", art) ?: fail(404, "Artículo no encontrado.")
            val tipo = c.body.str("tipo") ?: "like"
            val mine = store.items("blog/reacciones").firstOrNull { it.str("articulo") == art && it.str("user") == c.uid && it.str("tipo") == tipo }
            if (mine != null) { store.delete("blog/reacciones", mine.str("id")!!); obj("state" to "removed", "tipo" to tipo) }
            else { store.add("blog/reacciones", obj("articulo" to art, "user" to c.uid, "tipo" to tipo), c.uid); obj("state" to "added", "tipo" to tipo) }
        }
        route("POST", "blog/suscripciones/toggle/") { c ->
            val blog = c.body.str("blog") ?: throw HttpError(400, obj("blog" to listOf("Este campo es requerido.")))
            store.get("blog/blogs", blog) ?: fail(404, "Blog no encontrado.")
            val mine = store.items("blog/suscripciones").firstOrNull { it.str("blog") == blog && it.str("user") == c.uid }
            if (mine != null) {
                store.delete("blog/suscripciones", mine.str("id")!!)
                store.view("blog/suscripciones", mine).put("activo", false).put("suscrito", false)
            } else {
                val s = store.add("blog/suscripciones", obj("blog" to blog, "user" to c.uid, "email" to c.me.str("email"), "activo" to true,
                    "push_enabled" to (c.body.bool("push_enabled") ?: true), "email_enabled" to (c.body.bool("email_enabled") ?: true)), c.uid)
                store.view("blog/suscripciones", s).put("suscrito", true)
            }
        }
        route("GET", "blog/suscripciones/mis-suscripciones/") { c ->
            list(c, "blog/suscripciones", store.items("blog/suscripciones").filter { it.str("user") == c.uid })
        }
        route("GET", "blog/blogs/{id}/analiticas/") { c ->
            val b = rec(c, "blog/blogs")
            val arts = store.items("blog/articulos").filter { it.str("blog") == b.str("id") }
            val ids = arts.mapNotNull { it.str("id") }.toSet()
            val vistas = store.items("blog/vistas").filter { it.str("articulo") in ids }
            val since = LocalDate.now().minusDays(29).toString()
            val subs = store.items("blog/suscripciones").filter { it.str("blog") == b.str("id") }
            val coms = store.items("blog/comentarios").filter { it.str("articulo") in ids }
            val reacs = store.items("blog/reacciones").filter { it.str("articulo") in ids }
            obj("views_total" to vistas.size, "views_30d" to vistas.count { (it.str("fecha") ?: "") >= since },
                "views_por_dia" to (0 until 30).map { LocalDate.now().minusDays((29 - it).toLong()).toString() }.map { d -> obj("fecha" to d, "count" to vistas.count { it.str("fecha") == d }) },
                "top_articulos" to arts.map { a -> obj("id" to a.str("id"), "title" to (a.str("title") ?: ""), "slug" to (a.str("slug") ?: ""),
                    "views_count" to vistas.count { it.str("articulo") == a.str("id") }, "comentarios_count" to coms.count { it.str("articulo") == a.str("id") }) }
                    .sortedByDescending { it.num("views_count") }.take(5),
                "suscripciones_total" to subs.size, "suscripciones_30d" to subs.count { (it.str("created_at") ?: "") >= since },
                "comentarios_total" to coms.size, "comentarios_pendientes" to coms.count { it.str("estado") == "pendiente" },
                "reacciones_total" to reacs.size, "reacciones_por_tipo" to reacs.groupingBy { it.str("tipo") ?: "like" }.eachCount(), "generated_at" to nowIso())
        }

        // ── social feed ────────────────────────────────────────────────────────────────────────
        // Multipart post: text parts, repeated encuesta_opcion/artefacto/estacion, files imagen and media_N.
        beforeCreate["social/publicaciones"] = { c, p ->
            p.addProperty("autor", c.uid)
            p.addProperty("autor_nombre", store.userName(c.me))
            for (k in listOf("artefacto", "estacion")) if (p.has(k) && !p.get(k).isJsonArray) p.add(k, arr(p.ids(k)))
            p.str("visibility")?.let { p.addProperty("visibility", it.lowercase()) }
            val media = p.entrySet().filter { it.key.startsWith("media_") }.sortedBy { it.key.removePrefix("media_").toIntOrNull() ?: 0 }.mapIndexed { i, (_, v) ->
                obj("id" to newId(), "position" to i, "media_type" to "imagen", "file_url" to v.text(), "thumbnail_url" to v.text(), "url_externa" to "", "alt_text" to "", "width" to 0, "height" to 0, "duration_seconds" to 0)
            }
            p.entrySet().map { it.key }.filter { it.startsWith("media_") }.forEach { p.remove(it) }
            p.add("media", arr(media))
            p.str("imagen")?.let { p.addProperty("imagen_url", it) }
            val pregunta = p.str("encuesta_pregunta")
            if (!pregunta.isNullOrBlank()) {
                val opciones = p.ids("encuesta_opcion").map { it.take(80) }.take(10)
                p.add("encuesta", obj("id" to newId(), "pregunta" to pregunta, "allow_multiple" to (p.bool("encuesta_allow_multiple") ?: false),
                    "expires_at" to p.str("encuesta_expires_at")?.ifBlank { null },
                    "opciones" to opciones.mapIndexed { i, t -> obj("id" to newId(), "text" to t, "position" to i) }, "votos" to obj()))
            }
            for (k in listOf("encuesta_pregunta", "encuesta_opcion", "encuesta_allow_multiple", "encuesta_expires_at")) p.remove(k)
        }
        afterCreate["social/publicaciones"] = { c, p ->
            val emp = p.str("emprendimiento")
            val users = if (emp != null) store.items("perms/gafetes").filter { it.str("emprendimiento") == emp }.mapNotNull { it.str("user") } else listOf(c.uid)
            realtime.pushTo(users.toSet(), "Nueva publicación", (p.str("text") ?: "").take(120), "feed.publicacion_created",
                obj("publicacion_id" to p.str("id"), "emprendimiento_id" to emp, "articulo_id" to p.str("articulo")))
        }
        fun encuestaView(enc: JsonObject): JsonObject {
            val votos = enc.objOrNull("votos") ?: obj()
            val counts = HashMap<String, Int>()
            votos.entrySet().forEach { (_, ops) -> ops.asJsonArray.forEach { o -> o.text()?.let { counts[it] = (counts[it] ?: 0) + 1 } } }
            val total = votos.size()
            val closed = enc.str("expires_at")?.let { it < nowIso() } ?: false
            return obj("id" to enc.str("id"), "pregunta" to enc.str("pregunta"), "allow_multiple" to (enc.bool("allow_multiple") ?: false), "expires_at" to enc.str("expires_at"),
                "opciones" to enc.list("opciones").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.map { o ->
                    val n = counts[o.str("id")] ?: 0
                    obj("id" to o.str("id"), "text" to o.str("text"), "position" to o.num("position")?.toInt(), "votos_count" to n, "porcentaje" to if (total > 0) 100 * n / total else 0)
                },
                "total_votos" to total, "mi_voto" to (votos.get(store.viewer ?: "")?.asJsonArray ?: arr(emptyList())), "esta_cerrada" to closed)
        }
        store.decorate["social/publicaciones"] = { p, v ->
            p.objOrNull("encuesta")?.let { v.add("encuesta", encuestaView(it)) }
            store.get("blog/articulos", p.str("articulo") ?: "")?.let { a ->
                val blog = store.find(a.str("blog"))
                v.add("articulo_data", obj("id" to a.str("id"), "title" to (a.str("title") ?: ""), "slug" to (a.str("slug") ?: ""), "excerpt" to (a.str("excerpt") ?: ""),
                    "blog_id" to a.str("blog"), "blog_slug" to blog?.str("slug"), "blog_alias" to blog?.str("alias"), "hero_image_url" to a.str("hero_image_url"),
                    "reading_time_min" to (a.num("reading_time_min")?.toInt() ?: 1), "views_count" to store.items("blog/vistas").count { it.str("articulo") == a.str("id") }))
            }
        }
        route("POST", "social/publicaciones/{id}/votar/") { c ->
            val p = rec(c, "social/publicaciones")
            val enc = p.objOrNull("encuesta") ?: fail(400, "La publicación no tiene encuesta.")
            if (encuestaView(enc).bool("esta_cerrada") == true) fail(400, "La encuesta está cerrada.")
            val valid = enc.list("opciones").mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject?.str("id") }.toSet()
            val chosen = c.body.ids("opcion_ids")
            if (chosen.isEmpty() || chosen.any { it !in valid }) fail(400, "Opción inválida.")
            if (chosen.size > 1 && enc.bool("allow_multiple") != true) fail(400, "Solo se permite una opción.")
            val votos = enc.objOrNull("votos") ?: obj().also { enc.add("votos", it) }
            votos.add(c.uid, arr(chosen))
            encuestaView(enc)
        }

        // ── marketing studies and surveys (reached by absolute URLs) ───────────────────────────
        route("POST", "marketing/estudios/{id}/congelar/") { c ->
            rec(c, "marketing/estudios")
            update(c, "marketing/estudios", c.p("id"), obj("congelado" to true, "status" to "congelado", "congelado_at" to nowIso()))
        }
        route("POST", "marketing/hallazgos/{id}/crear-plan/") { c ->
            val h = rec(c, "marketing/hallazgos")
            val emp = h.str("emprendimiento") ?: store.find(h.str("estudio"))?.str("emprendimiento")
            val plan = store.add("desar/planes", obj("alias" to "Plan: ${h.str("titulo") ?: h.str("alias") ?: ""}", "desc_breve" to (h.str("desc_breve") ?: ""), "desc" to (h.str("desc") ?: ""),
                "status" to "sin_iniciar", "emprendimiento" to emp, "hallazgo" to h.str("id")), c.uid)
            store.patch("marketing/hallazgos", h.str("id")!!, obj("plan_derivado" to plan.str("id")))
            created(store.view("desar/planes", plan).put("plan", plan.str("id")))
        }
        route("POST", "marketing/encuestas/{id}/responder/") { c ->
            val e = rec(c, "marketing/encuestas")
            val sesion = c.body.str("sesion_id") ?: newId()
            val rows = c.body.list("respuestas").mapNotNull { it.takeIf { x -> x.isJsonObject }?.asJsonObject }.map { r ->
                store.add("marketing/respuestas-encuesta", r.copy().put("encuesta", e.str("id")).put("sesion_id", sesion).put("pregunta", r.str("pregunta_id")), c.uid)
            }
            created(obj("sesion_id" to sesion, "respuestas" to rows.size))
        }
        route("GET", "marketing/encuestas/{id}/metricas/") { c ->
            val e = rec(c, "marketing/encuestas")
            val resp = store.items("marketing/respuestas-encuesta").filter { it.str("encuesta") == e.str("id") }
            val preguntas = e.list("preguntas").mapNotNull { it.takeIf { x -> x.isJsonObject }?.asJsonObject }
            obj("encuesta" to e.str("id"), "titulo" to (e.str("titulo") ?: e.str("alias") ?: ""), "total_sesiones" to resp.mapNotNull { it.str("sesion_id") }.distinct().size,
                "preguntas" to preguntas.map { p ->
                    val rs = resp.filter { (it.str("pregunta") ?: it.str("pregunta_id")) == p.str("id") }
                    val nums = rs.mapNotNull { it.num("valor_numero") }
                    val dist = HashMap<String, Int>()
                    rs.forEach { r ->
                        r.ids("valor_opciones").forEach { o -> dist[o] = (dist[o] ?: 0) + 1 }
                        r.bool("valor_bool")?.let { b -> val k = if (b) "Sí" else "No"; dist[k] = (dist[k] ?: 0) + 1 }
                    }
                    obj("id" to p.str("id"), "texto" to p.str("texto"), "tipo" to p.str("tipo"), "count" to rs.size,
                        "promedio" to if (nums.isEmpty()) null else round2(nums.average()), "distribucion" to if (dist.isEmpty()) null else dist)
                })
        }

        // ── executor runs (reached by absolute URLs) ───────────────────────────────────────────
        route("POST", "desar/ejecuciones/{id}/cancelar/") { c ->
            val e = rec(c, "desar/ejecuciones")
            if (e.str("status") in setOf("completado", "cancelado", "fallido")) fail(400, "La ejecución ya terminó (${e.str("status")}).")
            update(c, "desar/ejecuciones", c.p("id"), obj("status" to "cancelado", "finalizada_at" to nowIso()))
        }
        route("POST", "desar/ejecuciones/{id}/forzar/") { c ->
            val e = rec(c, "desar/ejecuciones")
            update(c, "desar/ejecuciones", c.p("id"), obj("status" to "pendiente", "forzada" to true, "intento" to (e.num("intento") ?: 0.0).toInt() + 1, "error_mensaje" to null))
        }
        // A retry reserves the run for another attempt; a resume (after an authorization) sets it running.
        route("POST", "desar/ejecuciones/{id}/retry/") { c ->
            val e = rec(c, "desar/ejecuciones")
            update(c, "desar/ejecuciones", c.p("id"), obj("status" to "reservado", "intento" to (e.num("intento") ?: 0.0).toInt() + 1, "error_mensaje" to null))
        }
        route("POST", "desar/ejecuciones/{id}/resume/") { c ->
            rec(c, "desar/ejecuciones")
            update(c, "desar/ejecuciones", c.p("id"), obj("status" to "en_curso"))
        }
    }
}
