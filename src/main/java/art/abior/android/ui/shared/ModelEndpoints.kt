/*
 * Maps short model keys to relative API endpoint paths for creating and deleting records, and maps
 * creation keys to form titles; resolveDeleteEndpoint turns any model key into a delete path.
 * Creation and deletion use separate maps, so a key only in MODEL_DELETE_ENDPOINTS, such as
 * "nota", has a delete path but no create endpoint. Keys like "ticket" or "falla" have a create
 * endpoint but no entry in MODEL_TITLES. Deletion resolves in three stages: an exact,
 * case-sensitive map lookup, then an ordered chain of substring tests where the first match wins,
 * then a generic dot-to-slash rewrite. The maps are read-only and built once; with mapOf a
 * repeated key keeps only its last value.
 */
package art.abior.android.ui.shared

/** Mapeo de model keys de creación → endpoint de la API */
val MODEL_ENDPOINTS = mapOf(
    "estacion" to "estaciones",
    "fuente_ingreso" to "finanzas/fuentes-ingreso",
    "costo" to "finanzas/estructuras-costo",
    "propuesta_valor" to "marketing/propuestas-valor",
    "canal_comunicacion" to "marketing/canales-comunicacion",
    "perfil_mkt" to "marketing/perfiles",
    "analisis_mercado" to "marketing/analisis-mercado",
    "estudio_mercado" to "marketing/estudios",
    "segmento_mercado" to "marketing/segmentos",
    "competidor" to "marketing/competidores",
    "hallazgo" to "marketing/hallazgos",
    "fuente_estudio" to "marketing/fuentes",
    "entrevista" to "marketing/entrevistas",
    "tendencia" to "marketing/tendencias",
    "analisis_swot" to "marketing/swot",
    "item_swot" to "marketing/swot-items",
    "encuesta" to "marketing/encuestas",
    "pregunta_encuesta" to "marketing/preguntas-encuesta",
    // Utilidades
    "recordatorio" to "utils/recordatorios",
    // DESAR
    "evento" to "desar/eventos",
    // Inversiones
    "accion" to "inversiones/acciones",
    "casoinversion" to "inversiones/casos",
    "ronda" to "inversiones/rondas",
    "aportacion" to "inversiones/aportaciones",
    "compromiso" to "inversiones/compromisos",
    // Diseño
    "historiausuario" to "diseno/historias-usuario",
    "perfilusuarioartefa" to "diseno/perfiles-usuario-artefa",
    // DESAR
    "capacidadgafete" to "desar/capacidades-gafete",
    // ENTIS
    "cedula_fiscal" to "entis/cedulas-fiscales",
    // DESAR
    "solicituddesar" to "desar/solicitudes-desar",
    // Blog
    "blog" to "blog/blogs",
    "categoria_blog" to "blog/categorias",
    "etiqueta_blog" to "blog/etiquetas",
    // Grupos
    "grupo" to "grupos",
    // Department sub-tabs that the create form has no branch for
    "ticket" to "soporte/tickets", "faq" to "soporte/faqs", "tutorial" to "soporte/tutoriales",
    "derivacion" to "desar/derivaciones", "error" to "desar/errores", "falla" to "desar/fallas",
)

/** Mapeo de model keys de eliminación → endpoint de la API */
val MODEL_DELETE_ENDPOINTS = mapOf(
    // ── ENTIDADES - Core ──
    "arver" to "arvers",
    "artefacto" to "artefactos",
    "emprendimiento" to "emprendimientos",
    "estacion" to "estaciones",
    "entidad" to "entidades",
    "monedero" to "finanzas/cuentas",
    "cuentafi" to "finanzas/cuentas",

    // ── Notas y Documentación ──
    "nota" to "desar/notas",
    "manual" to "artefa/manuales",
    "artefa.manual" to "artefa/manuales",
    "recordatorio" to "utils/recordatorios",
    "recurrencia" to "utils/recurrencias",
    "notaconv" to "inversiones/notas-convertibles",

    // ── Desarrollo (DESAR) ──
    "plan" to "desar/planes",
    "quehacer" to "desar/quehaceres",
    "tarea" to "desar/tareas",
    "agente" to "desar/agentes",
    "procedpaso" to "desar/procedpasos",
    "evento" to "desar/eventos",
    "accion" to "inversiones/acciones",
    "casoinversion" to "inversiones/casos",
    "asignacioncasoplan" to "inversiones/asignaciones-caso-plan",
    "asignacionrondacaso" to "inversiones/asignaciones-ronda-caso",
    "ronda" to "inversiones/rondas",
    "aportacion" to "inversiones/aportaciones",
    "compromiso" to "inversiones/compromisos",

    // ── Operaciones (Compras) ──
    "orden" to "compras/ordenes",
    "ordenlinea" to "compras/orden-lineas",
    "articulo_compra" to "compras/articulos",
    "proveedor" to "compras/proveedores",
    "requisicion" to "compras/requisiciones",
    "requisicionlinea" to "compras/requisicion-lineas",

    // ── Organización (Procesos SOPs) ──
    "proceso" to "organizacion/procesos",
    "procedimiento" to "organizacion/procedimientos",

    // ── Finanzas ──
    "fuente_ingreso" to "finanzas/fuentes-ingreso",
    "costo" to "finanzas/estructuras-costo",
    "estructuracosto" to "finanzas/estructuras-costo",

    // ── Marketing ──
    "propuesta_valor" to "marketing/propuestas-valor",
    "canal_comunicacion" to "marketing/canales-comunicacion",
    "perfil_mkt" to "marketing/perfiles",
    "analisis_mercado" to "marketing/analisis-mercado",
    "estudio_mercado" to "marketing/estudios",
    "segmento_mercado" to "marketing/segmentos",
    "competidor" to "marketing/competidores",
    "hallazgo" to "marketing/hallazgos",
    "fuente_estudio" to "marketing/fuentes",
    "entrevista" to "marketing/entrevistas",
    "tendencia" to "marketing/tendencias",
    "analisis_swot" to "marketing/swot",
    "item_swot" to "marketing/swot-items",
    "encuesta" to "marketing/encuestas",
    "pregunta_encuesta" to "marketing/preguntas-encuesta",

    // ── Test ──
    "testversion" to "artefa/test-versions",
    "testartefa" to "artefa/test-artefas",
    "testrelease" to "artefa/test-releases",

    // ── Diseño ──
    "historiausuario" to "diseno/historias-usuario",
    "perfilusuarioartefa" to "diseno/perfiles-usuario-artefa",
    "funcion" to "diseno/funciones",
    "falla" to "desar/fallas",
    "diagnostico" to "desar/diagnosticos",
    "directriz" to "artefa/directrices",

    // ── DESAR ──
    "capacidadgafete" to "desar/capacidades-gafete",

    // ── ENTIS ──
    "cedula_fiscal" to "entis/cedulas-fiscales",
    "cedulafiscal" to "entis/cedulas-fiscales",
    "entis.cedulafiscal" to "entis/cedulas-fiscales",

    // ── DESAR (Catálogos) ──
    "solicituddesar" to "desar/solicitudes-desar",
    "desar.solicituddesar" to "desar/solicitudes-desar",

    // ── Blog ──
    "blog" to "blog/blogs",
    "blog.blog" to "blog/blogs",
    "articulo" to "blog/articulos",
    "blog.articulo" to "blog/articulos",
    "categoria_blog" to "blog/categorias",
    "blog.categoria" to "blog/categorias",
    "etiqueta_blog" to "blog/etiquetas",
    "blog.etiqueta" to "blog/etiquetas",
    "comentario_blog" to "blog/comentarios",
    "blog.comentario" to "blog/comentarios",
    "suscripcionblog" to "blog/suscripciones",
    "blog.suscripcionblog" to "blog/suscripciones",

    // ── Grupos ──
    "grupo" to "grupos",
    "grupos.grupo" to "grupos",
    // ── Sub-tabs of the department tabs (SUB_TAB_MODELS, the Desarrollo tabs) ──
    "facexp" to "contabilidad/facexp", "facrec" to "contabilidad/facrec",
    "propuesta" to "diseno/propuestas", "votacion" to "diseno/votaciones", "modulo" to "diseno/modulos",
    "componente" to "diseno/componentes", "ingreso" to "finanzas/ingresos", "egreso" to "finanzas/egresos",
    "movfi" to "finanzas/movimientos", "prestamo_exp" to "finanzas/prestamos-expedidos",
    "prestamo_rec" to "finanzas/prestamos-recibidos", "inveroferta" to "inversiones/ofertas",
    "dividendo" to "inversiones/dividendos", "socio" to "inversiones/socios", "inversolicitud" to "inversiones/solicitudes",
    "almacen" to "logistica/almacenes", "inventario_entrada" to "logistica/entradas", "inventario_salida" to "logistica/salidas",
    "lead" to "marketing/leads", "contacto_mkt" to "marketing/contactos", "campana" to "marketing/campanas",
    "articulo_mkt" to "marketing/articulos", "marca" to "marketing/marcas", "pagina" to "marketing/paginas",
    "cta" to "marketing/ctas", "exhibidor" to "marketing/exhibidores", "newsletter" to "marketing/newsletters",
    "camino" to "marketing/caminos", "caminoetapa" to "marketing/camino-etapas",
    "marcacertificado" to "marketing/marca-certificados", "contenido" to "marketing/contenidos",
    "oficio" to "organizacion/oficios", "ticket" to "soporte/tickets", "faq" to "soporte/faqs", "tutorial" to "soporte/tutoriales",
    "fase" to "desar/fases", "entrega" to "desar/entregas", "participacion" to "desar/participaciones",
    "derivacion" to "desar/derivaciones", "impedimento" to "desar/impedimentos", "hito" to "desar/hitos",
    "error" to "desar/errores", "credac" to "desar/credacs",
)

/** Títulos de formularios por model key */
val MODEL_TITLES = mapOf(
    "estacion" to "Crear Estacion",
    "fuente_ingreso" to "Crear Fuente de Ingreso",
    "costo" to "Crear Costo",
    "propuesta_valor" to "Crear Propuesta de Valor",
    "canal_comunicacion" to "Crear Canal de Comunicacion",
    "perfil_mkt" to "Crear Buyer Persona",
    "analisis_mercado" to "Crear Analisis de Mercado",
    "estudio_mercado" to "Crear Estudio de Mercado",
    "segmento_mercado" to "Crear Segmento (TAM/SAM/SOM)",
    "competidor" to "Crear Competidor",
    "hallazgo" to "Crear Hallazgo",
    "fuente_estudio" to "Crear Fuente",
    "entrevista" to "Crear Entrevista",
    "tendencia" to "Crear Tendencia",
    "analisis_swot" to "Crear SWOT del Estudio",
    "item_swot" to "Crear Item SWOT",
    "encuesta" to "Crear Encuesta",
    "pregunta_encuesta" to "Crear Pregunta",
    "recordatorio" to "Crear recordatorio",
    "evento" to "Crear evento",
    "accion" to "Crear Accion (Serie)",
    "casoinversion" to "Crear Caso de Inversion",
    "ronda" to "Crear Ronda",
    "aportacion" to "Registrar Aportacion",
    "compromiso" to "Crear Compromiso de aportacion",
    "historiausuario" to "Crear Historia de Usuario",
    "perfilusuarioartefa" to "Crear Perfil de Usuario (Artefacto)",
    "capacidadgafete" to "Editar mi capacidad",
    "cedula_fiscal" to "Crear Cedula Fiscal",
    "solicituddesar" to "Crear Solicitud de Desarrollo",
    "blog" to "Crear Blog",
    "categoria_blog" to "Crear Categoria de Blog",
    "etiqueta_blog" to "Crear Etiqueta de Blog",
    "grupo" to "Crear Grupo",
)

/**
 * Resuelve el endpoint de API para eliminar un modelo.
 * Usa el mapa explícito MODEL_DELETE_ENDPOINTS primero.
 * Si no encuentra, aplica reglas por subcadena como fallback.
 */
fun resolveDeleteEndpoint(model: String): String {
    // Primero: lookup explícito en el mapa
    MODEL_DELETE_ENDPOINTS[model]?.let { return it }

    // Fallback: reglas por subcadena
    return when {
        // Test
        model.contains("testversion") -> "artefa/test-versions"
        // Substring rules run only for keys with no exact map entry; for example,
        // "artefa.testartefa" resolves here to "artefa/test-artefas". Because when stops at the
        // first true branch, a key containing several of the tested fragments takes the endpoint
        // of the earliest one.
        model.contains("testartefa") -> "artefa/test-artefas"
        // For example, "artefa.testrelease" gives "artefa/test-releases". The contains test is
        // case-sensitive, so "TestRelease" does not match here; it falls through every rule to the
        // generic rewrite and becomes "TestReleases".
        model.contains("testrelease") -> "artefa/test-releases"
        // Organización (Procesos SOPs)
        model.contains("proceso") -> "organizacion/procesos"
        // "proceso" and "procedimiento" share only the prefix "proc", so neither test captures the
        // other's keys; "organizacion.procedimiento" resolves here to
        // "organizacion/procedimientos".
        model.contains("procedimiento") -> "organizacion/procedimientos"
        // The exact key "procedpaso" is already in the map, so this branch serves prefixed forms
        // such as "desar.procedpaso", which gives "desar/procedpasos". It contains neither
        // "proceso" nor "procedimiento", so the two tests above never intercept it.
        model.contains("procedpaso") -> "desar/procedpasos"
        // Core
        model.contains("arver") -> "arvers"
        // The core paths are top-level, with no module prefix, so "artefa.artefacto" resolves here
        // to plain "artefactos" rather than a nested path.
        model.contains("artefacto") -> "artefactos"
        // Any key containing this fragment, with or without a dotted prefix, maps to the single
        // top-level "emprendimientos" path.
        model.contains("emprendimiento") -> "emprendimientos"
        // Matching is a plain substring test, so a key like "estacion_detalle" also lands on
        // "estaciones". "Estacion" with a capital letter does not match and reaches the generic
        // rewrite as "Estacions".
        model.contains("estacion") -> "estaciones"
        // This runs only after the core tests above, so a key holding both "estacion" and
        // "entidad" takes "estaciones".
        model.contains("entidad") -> "entidades"
        // Finanzas
        model.contains("monedero") || model.contains("cuentafi") -> "finanzas/cuentas"
        // Notas
        model.contains("nota") -> "desar/notas"
        // Reached only when nothing above matched; any key containing "nota" has already gone to
        // "desar/notas" on the previous branch. For example, "desar.manual" resolves here to
        // "artefa/manuales".
        model.contains("manual") -> "artefa/manuales"
        // For example, "utils.recordatorio" gives "utils/recordatorios", the same path that the
        // exact key "recordatorio" gets from the map.
        model.contains("recordatorio") -> "utils/recordatorios"
        // This is the last substring rule. A key matching nothing goes to the else branch, which
        // swaps each dot for a slash and appends "s", so "compras.cotizacion" becomes
        // "compras/cotizacions" and an empty key becomes just "s".
        model.contains("recurrencia") -> "utils/recurrencias"
        // Fallback genérico: convertir punto a slash + pluralizar
        else -> model.replace(".", "/") + "s"
    }
}
