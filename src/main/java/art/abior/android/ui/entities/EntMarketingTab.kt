/*
 * Four constants whose labels restore accents, e.g. Campanas is labelled "Campañas".
 */
package art.abior.android.ui.entities

internal enum class EntMarketingTab(val label: String) { Campanas("Campañas"), Articulos("Artículos"), Marcas("Marcas"), Paginas("Páginas") }
