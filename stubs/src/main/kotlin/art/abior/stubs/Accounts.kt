// Stand-in for the app's backend server, for local runs and tests: the caller's context and
// memberships. user/context assembled from the caller's gafetes; gafetes (owner gafete on new
// entidades/emprendimientos, ownership transfer, human gafetes); invitations; staff flags; visible
// tabs; favourites and follows; notifications and notification preferences.
package art.abior.stubs

import com.google.gson.JsonObject

object Accounts {
    fun routes(srv: StubServer) = with(srv) {
        val store = store

        fun myGafetes(uid: String) = store.items("perms/gafetes").filter { it.str("user") == uid && it.bool("activo") != false && it.str("agente") == null }

        fun requireStaff(c: Call) {
            if (c.me.bool("is_staff") != true && c.me.bool("is_superuser") != true) fail(403, "No tiene permiso para realizar esta acción.")
        }

        fun staffView(u: JsonObject) = auth.profile(u).also {
            it.addProperty("date_joined", u.str("created_at"))
            it.addProperty("is_active", u.bool("is_active") ?: true)
        }

        // ── user/context ───────────────────────────────────────────────────────────────────────
        route("GET", "user/context/") { c ->
            val mine = myGafetes(c.uid)
            val emps = mine.mapNotNull { it.str("emprendimiento") }.distinct().mapNotNull { store.get("emprendimientos", it) }
            obj(
                "emprendimientos" to emps.map { e ->
                    val eid = e.str("id")
                    val ent = store.find(e.str("entidad"))
                    val members = store.items("perms/gafetes").filter { it.str("emprendimiento") == eid && it.bool("activo") != false && it.str("agente") == null }
                    obj(
                        "id" to eid, "alias" to e.str("alias"), "logo" to e.str("logo"),
                        "entidad" to ent?.let { obj("id" to it.str("id"), "alias" to it.str("alias")) },
                        "pais" to (e.objOrNull("pais") ?: ent?.objOrNull("pais")),
                        "capital_contable" to (e.num("capital_contable") ?: 0.0),
                        "moneda_funcional_codigo" to (e.str("moneda_funcional_codigo") ?: "MXN"),
                        "moneda_funcional_simbolo" to (e.str("moneda_funcional_simbolo") ?: "$"),
                        "artefactos" to store.items("artefactos").filter { it.str("emprendimiento") == eid }.map { a ->
                            obj("id" to a.str("id"), "alias" to a.str("alias"),
                                "arvers" to store.items("arvers").filter { it.ids("artefacto").contains(a.str("id")) }.map { obj("id" to it.str("id"), "alias" to it.str("alias")) })
                        },
                        "estaciones" to store.items("estaciones").filter { it.str("emprendimiento") == eid }.map { obj("id" to it.str("id"), "alias" to it.str("alias")) },
                        "miembros" to members.mapNotNull { g -> store.get(Store.USERS, g.str("user") ?: "")?.let { obj("id" to it.str("id"), "nombre" to store.userName(it), "rol" to g.str("rol")) } },
                    )
                },
                "statuses" to (store.get("catalogs", "statuses")?.get("value") ?: obj()),
            )
        }

        // ── gafetes ────────────────────────────────────────────────────────────────────────────
        fun ownerGafete(c: Call, rec: JsonObject, field: String) {
            store.add("perms/gafetes", obj("user" to c.uid, "rol" to "owner", "activo" to true, field to rec.str("id"),
                "entidad" to (if (field == "entidad") rec.str("id") else rec.str("entidad"))), c.uid)
        }
        afterCreate["emprendimientos"] = { c, rec -> ownerGafete(c, rec, "emprendimiento") }
        afterCreate["entidades"] = { c, rec -> ownerGafete(c, rec, "entidad") }
        beforeCreate["perms/gafetes"] = { c, g ->
            if (g.str("user") == null) g.addProperty("user", store.get("desar/agentes", g.str("agente") ?: "")?.str("responsable") ?: c.uid)
            if (g.str("rol") == null) g.addProperty("rol", if (g.has("agente")) "agente" else "member")
            if (!g.has("activo")) g.addProperty("activo", true)
            if (g.str("entidad") == null) store.find(g.str("emprendimiento"))?.str("entidad")?.let { g.addProperty("entidad", it) }
        }
        store.decorate["perms/gafetes"] = { g, v ->
            val name = store.find(g.str("agente"))?.let { store.aliasOf(it) } ?: store.find(g.str("user"))?.let { store.userName(it) } ?: ""
            v.addProperty("nombre_display", name)
            v.addProperty("display_label", "$name · ${g.str("rol")}")
            v.addProperty("is_personal", g.str("emprendimiento") == null && g.str("entidad") == null)
        }
        store.decorate["entidades"] = { e, v ->
            val cedula = store.items("entis/cedulas-fiscales").firstOrNull { it.str("entidad") == e.str("id") }
            v.addProperty("tiene_cedula_fiscal", cedula != null)
            v.addProperty("cedula_fiscal_id", cedula?.str("id"))
            v.addProperty("user_personal_es_yo", e.str("user_personal") != null && e.str("user_personal") == store.viewer)
        }
        beforeCreate["desar/agentes"] = { c, a ->
            if (a.str("responsable") == null) a.addProperty("responsable", c.uid)
            if (!a.has("activo")) a.addProperty("activo", true)
        }
        beforeCreate["soporte/tickets"] = { c, t ->
            if (t.str("status") == null) t.addProperty("status", "abierto")
            t.addProperty("usuario", c.uid)
            t.addProperty("usuario_nombre", store.userName(c.me))
        }
        // Unfiltered, the list is the caller's own gafetes; by entidad, emprendimiento or agente, every holder's.
        route("GET", "perms/gafetes/") { c ->
            val filtered = c.query.any { (k, v) -> k !in Store.RESERVED && v.isNotEmpty() }
            list(c, "perms/gafetes", store.items("perms/gafetes").filter { filtered || it.str("user") == c.uid })
        }
        route("GET", "perms/gafetes/mis-humanos/") { c -> obj("results" to myGafetes(c.uid).map { store.view("perms/gafetes", it) }) }
        route("GET", "perms/gafetes/delegables-a-agente/") { c ->
            val emp = store.get("desar/agentes", c.q("agente") ?: "")?.str("emprendimiento")
            obj("results" to myGafetes(c.uid).filter { emp == null || it.str("emprendimiento") == emp }.map { store.view("perms/gafetes", it) })
        }
        route("POST", "perms/gafetes/{id}/transferir-propiedad/") { c ->
            val target = store.get("perms/gafetes", c.p("id")) ?: fail(404, "Gafete no encontrado.")
            val scope = if (target.str("emprendimiento") != null) "emprendimiento" else "entidad"
            val owners = store.items("perms/gafetes").filter { it.str(scope) == target.str(scope) && it.str("rol") == "owner" }
            if (owners.none { it.str("user") == c.uid }) fail(403, "Solo el propietario puede transferir la propiedad.")
            owners.forEach { it.addProperty("rol", "admin") }
            target.addProperty("rol", "owner")
            store.view("perms/gafetes", target)
        }

        // ── invitations ────────────────────────────────────────────────────────────────────────
        store.decorate["perms/invitaciones"] = { i, v ->
            v.addProperty("emprendimiento_nombre", store.find(i.str("emprendimiento"))?.let { store.aliasOf(it) })
            v.addProperty("entidad_nombre", store.find(i.str("entidad") ?: store.find(i.str("emprendimiento"))?.str("entidad"))?.let { store.aliasOf(it) })
            v.addProperty("invitador_nombre", store.find(i.str("invitador"))?.let { store.userName(it) })
            v.addProperty("destinatario_nombre", auth.userByEmail(i.str("email"))?.let { store.userName(it) } ?: i.str("nombre"))
            v.addProperty("rol_display", i.str("rol")?.replaceFirstChar { it.uppercase() })
        }
        route("POST", "perms/invitaciones/invitar/") { c ->
            val b = c.body
            val email = b.str("email")?.trim()?.lowercase() ?: throw HttpError(400, obj("error" to "El email es requerido."))
            val scopeKey = listOf("emprendimiento", "grupo", "entidad").firstOrNull { b.str(it) != null } ?: throw HttpError(400, obj("error" to "Indica emprendimiento, grupo o entidad."))
            val scope = b.str(scopeKey)!!
            val invitee = auth.userByEmail(email)
            val warnings = ArrayList<String>()
            if (invitee != null && store.items("perms/gafetes").any { it.str("user") == invitee.str("id") && it.str(scopeKey) == scope && it.bool("activo") != false }) {
                warnings += "$email ya es miembro"
            }
            val pending = store.items("perms/invitaciones").firstOrNull { it.str("email") == email && it.str(scopeKey) == scope && it.str("estado") == "pendiente" }
            if (pending != null) store.patch("perms/invitaciones", pending.str("id")!!, obj("rol" to (b.str("rol") ?: pending.str("rol")), "mensaje_personalizado" to b.str("mensaje")))
            else store.add("perms/invitaciones", obj("email" to email, "nombre" to b.str("nombre"), "estado" to "pendiente", "rol" to (b.str("rol") ?: "member"),
                scopeKey to scope, "mensaje_personalizado" to b.str("mensaje"), "invitador" to c.uid), c.uid)
            if (invitee != null) realtime.pushTo(listOf(invitee.str("id")!!), "Invitación", "${store.userName(c.me)} te invitó", "invitacion", obj("click_url" to null, "nivel" to "notif"))
            obj("tipo" to scopeKey, "reenvio" to (pending != null), "warnings" to warnings)
        }
        route("GET", "grupos/{id}/miembros/") { c ->
            list(c, "perms/gafetes", store.items("perms/gafetes").filter { it.str("grupo") == c.p("id") && it.bool("activo") != false }.map { g ->
                val u = store.get(Store.USERS, g.str("user") ?: "")
                obj("gafete_id" to g.str("id"), "user_id" to g.str("user"), "display_name" to (u?.let { store.userName(it) } ?: ""),
                    "email" to u?.str("email"), "rol" to g.str("rol"), "rol_display" to g.str("rol")?.replaceFirstChar { it.uppercase() })
            })
        }
        route("GET", "perms/invitaciones/pendientes/") { c ->
            list(c, "perms/invitaciones", store.items("perms/invitaciones").filter { it.str("email") == c.me.str("email") && it.str("estado") == "pendiente" })
        }
        fun myInvitation(c: Call) = store.get("perms/invitaciones", c.p("id"))?.takeIf { it.str("email") == c.me.str("email") } ?: fail(404, "Invitación no encontrada.")
        route("POST", "perms/invitaciones/{id}/aceptar/") { c ->
            val inv = myInvitation(c)
            if (inv.str("estado") != "pendiente") fail(400, "La invitación ya fue ${inv.str("estado")}.")
            inv.addProperty("estado", "aceptada")
            val g = store.add("perms/gafetes", obj("user" to c.uid, "rol" to inv.str("rol"), "activo" to true, "emprendimiento" to inv.str("emprendimiento"),
                "entidad" to (inv.str("entidad") ?: store.find(inv.str("emprendimiento"))?.str("entidad")), "grupo" to inv.str("grupo")), c.uid)
            obj("detail" to "Invitación aceptada.", "estado" to "aceptada", "gafete" to g.str("id"))
        }
        route("POST", "perms/invitaciones/{id}/rechazar/") { c ->
            val inv = myInvitation(c)
            inv.addProperty("estado", "rechazada")
            obj("detail" to "Invitación rechazada.", "estado" to "rechazada")
        }

        // ── tabs ───────────────────────────────────────────────────────────────────────────────
        route("GET", "perms/permisos-seccion/mis-tabs/") { c ->
            val emp = c.q("emprendimiento")
            val cfg = store.items("perms/configuracion-tabs").lastOrNull { it.str("object_id") == emp && (it.str("content_type_model") ?: "").endsWith("emprendimiento") }
            obj("tabs_visibles" to (cfg?.get("tabs_visibles") ?: arr(emptyList())))
        }

        // ── staff ──────────────────────────────────────────────────────────────────────────────
        route("GET", "accounts/staff-users/") { c ->
            requireStaff(c)
            store.page(store.filter(store.items(Store.USERS).filter { it.bool("is_staff") == true }, c.query).map { staffView(it) }, c.query)
        }
        route("GET", "accounts/staff-users/buscar/") { c ->
            requireStaff(c)
            val q = c.q("q") ?: ""
            arr(store.items(Store.USERS).filter { u -> q.isNotEmpty() && listOf("email", "nombre", "apellidos").any { u.str(it)?.contains(q, true) == true } }.take(20).map { staffView(it) })
        }
        route("POST", "accounts/staff-users/promover/") { c ->
            requireStaff(c)
            val u = auth.userByEmail(c.body.str("email")) ?: fail(404, "No existe un usuario con ese email.")
            u.addProperty("is_staff", true)
            staffView(u)
        }
        route("POST", "accounts/staff-users/{id}/quitar/") { c ->
            requireStaff(c)
            val u = store.get(Store.USERS, c.p("id")) ?: fail(404, "Usuario no encontrado.")
            if (u.str("id") == c.uid) fail(400, "No puedes quitarte el staff a ti mismo.")
            u.addProperty("is_staff", false)
            staffView(u)
        }

        // ── favourites and follows ─────────────────────────────────────────────────────────────
        route("POST", "perms/favoritos/toggle/") { c ->
            val b = c.body
            val oid = b.str("object_id") ?: throw HttpError(400, obj("object_id" to listOf("Este campo es requerido.")))
            val existing = store.items("perms/favoritos").firstOrNull { it.str("user") == c.uid && it.str("object_id") == oid }
            if (existing != null) { store.delete("perms/favoritos", existing.str("id")!!); return@route obj("favorito" to false, "id" to existing.str("id")) }
            val model = b.str("model") ?: store.collectionOf(oid)?.let { Realtime.modelName(it) }
            val f = store.add("perms/favoritos", obj("user" to c.uid, "object_id" to oid, "content_type_str" to model, "content_type" to (b.num("content_type")?.toInt() ?: 0)), c.uid)
            obj("favorito" to true, "id" to f.str("id"))
        }
        route("POST", "utils/iups/toggle-follow/") { c ->
            val b = c.body
            val oid = b.str("object_id") ?: throw HttpError(400, obj("object_id" to listOf("Este campo es requerido.")))
            val iup = store.items("utils/iups").firstOrNull { it.str("user") == c.uid && it.str("object_id") == oid }
                ?: store.add("utils/iups", obj("user" to c.uid, "object_id" to oid, "follow" to false, "favorite" to false,
                    "content_type_str" to (b.str("model") ?: store.collectionOf(oid)?.let { Realtime.modelName(it) })), c.uid)
            val now = !(iup.bool("follow") ?: false)
            iup.addProperty("follow", now)
            obj("follow" to now, "id" to iup.str("id"))
        }
        route("GET", "utils/iups/followed-users/") { c ->
            val followed = store.items("utils/iups").filter { it.str("user") == c.uid && it.bool("follow") == true }.mapNotNull { it.str("object_id") }.toSet()
            val q = c.q("search") ?: ""
            arr(store.items(Store.USERS).filter { u -> u.str("id") in followed && listOf("email", "nombre", "apellidos").any { u.str(it)?.contains(q, true) == true } }
                .map { u -> obj("id" to u.str("id"), "email" to u.str("email"), "nombre" to (u.str("nombre") ?: ""), "apellidos" to (u.str("apellidos") ?: ""),
                    "initials" to store.userName(u).split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }) })
        }

        // ── notifications ──────────────────────────────────────────────────────────────────────
        route("GET", "utils/notificaciones/no-leidas-count/") { c ->
            obj("count" to store.items("utils/notificaciones").count { it.str("usuario") == c.uid && it.bool("leida") != true })
        }
        route("POST", "utils/notificaciones/{id}/marcar-leida/") { c ->
            val n = visible(c, "utils/notificaciones", c.p("id"))
            n.addProperty("leida", true)
            store.view("utils/notificaciones", n)
        }
        route("POST", "utils/notificaciones/marcar-todas-leidas/") { c ->
            val unread = store.items("utils/notificaciones").filter { it.str("usuario") == c.uid && it.bool("leida") != true }
            unread.forEach { it.addProperty("leida", true) }
            obj("marcadas" to unread.size)
        }
        fun prefs(c: Call): JsonObject = store.items("utils/preferencias-notificacion").firstOrNull { it.str("usuario") == c.uid }
            ?: store.add("utils/preferencias-notificacion", obj("usuario" to c.uid, "desactivar_todas" to false), c.uid)
        route("GET", "utils/preferencias-notificacion/") { c -> prefs(c) }
        route("PATCH", "utils/preferencias-notificacion/mi-preferencia/") { c ->
            val p = prefs(c)
            store.patch("utils/preferencias-notificacion", p.str("id")!!, c.body.copy().also { it.remove("usuario") })
        }
        route("GET", "utils/preferencias-status-change/mi-matriz/") { c ->
            obj("results" to store.items("utils/preferencias-status-change").filter { it.str("usuario") == c.uid }
                .map { obj("tipo" to it.str("tipo"), "status" to it.str("status"), "enabled" to it.bool("enabled")) })
        }
        route("POST", "utils/preferencias-status-change/") { c ->
            val b = c.body
            val row = store.items("utils/preferencias-status-change").firstOrNull { it.str("usuario") == c.uid && it.str("tipo") == b.str("tipo") && it.str("status") == b.str("status") }
            if (row != null) store.patch("utils/preferencias-status-change", row.str("id")!!, obj("enabled" to (b.bool("enabled") ?: false)))
            else created(store.add("utils/preferencias-status-change", obj("usuario" to c.uid, "tipo" to b.str("tipo"), "status" to b.str("status"), "enabled" to (b.bool("enabled") ?: false)), c.uid))
        }
    }
}
