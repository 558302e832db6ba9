package art.abior.android.util

/**
 * Helpers para construir rutas internas de Abior.
 */
object AbiorUrls {

    /**
     * Construye el path relativo web de un documento, mapeando el modelo
     * a su ruta.
     *
     * Modelos cubiertos (mapeo a path web):
     *   - participacion  → /participaciones/{id}
     *   - nota           → /notas/{id}
     *   - evento         → /agenda/{id}
     *   - recordatorio   → /agenda/recordatorios/{id}
     *   - artefacto      → /artefactos/{id}
     *   - quehacer       → /quehaceres/{id}
     *   - casoinversion  → /casos-inversion/{id}
     *   - emprendimiento → /emprendimientos/{id}
     *   - estacion       → /estaciones/{id}
     *   - socio          → /socios/{id}
     *   - ronda          → /rondas/{id}
     *   - plan           → /planes/{id}
     *   - aportacion     → /aportaciones/{id}
     *   - arver          → /arvers/{id}
     *   - grupo          → /grupos/{id}
     *   - articulo       → /blog/articulos/{id}
     *   - compromiso     → /compromisos/{id}
     *   - agente         → /agentes/{id}
     *   - entidad        → /entidades/{id}
     *   - tarea          → /tareas/{id}
     *
     * Para otros modelos devuelve `/i/{model}/{id}`.
     */
    fun buildInternalPath(model: String, id: String): String = when (model.lowercase()) {
        "participacion" -> "/participaciones/$id"
        "ronda"         -> "/rondas/$id"
        "estacion"      -> "/estaciones/$id"
        "plan"          -> "/planes/$id"
        "aportacion"    -> "/aportaciones/$id"
        "arver"         -> "/arvers/$id"
        "grupo"         -> "/grupos/$id"
        "articulo"      -> "/blog/articulos/$id"
        "nota"          -> "/notas/$id"
        "evento"        -> "/agenda/$id"
        "recordatorio"  -> "/agenda/recordatorios/$id"
        "artefacto"     -> "/artefactos/$id"
        "quehacer"      -> "/quehaceres/$id"
        "casoinversion" -> "/casos-inversion/$id"
        "emprendimiento"-> "/emprendimientos/$id"
        "socio"        -> "/socios/$id"
        "compromiso"   -> "/compromisos/$id"
        "agente"       -> "/agentes/$id"
        "entidad"      -> "/entidades/$id"
        "tarea"        -> "/tareas/$id"
        // Fallback genérico (modelo + id)
        else -> "/i/$model/$id"
    }
}
