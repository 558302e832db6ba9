/*
 * Lists the study sub-tabs in declaration order, each with a display label and an optional model
 * type.
 */
package art.abior.android.ui.marketing.estudios

enum class EstudioSubTab(val label: String, val modelType: String?) {
    Resumen("Resumen", null),
    Segmentos("Segmentos", "segmento_mercado"),
    Competidores("Competidores", "competidor"),
    Hallazgos("Hallazgos", "hallazgo"),
    Cualitativo("Cualitativo", null),
    Swot("SWOT", "item_swot"),
    Encuestas("Encuestas", "encuesta"),
    Versiones("Versiones", null),
}
