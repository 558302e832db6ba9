package art.abior.android.ui.estaciones

/**
 * Enumerates the marketing sub-tabs, some with shortened labels, such as CaminoEtapas shown as
 * Etapas and MarcaCertificados as Certificados.
 */
internal enum class EstMarketingTab(val label: String) {
    Campanas("Campañas"),
    Articulos("Artículos"),
    Marcas("Marcas"),
    Paginas("Páginas"),
    Ctas("CTAs"),
    Exhibidores("Exhibidores"),
    Newsletters("Newsletters"),
    Perfiles("Perfiles"),
    Caminos("Caminos"),
    CaminoEtapas("Etapas"),
    MarcaCertificados("Certificados")
}
