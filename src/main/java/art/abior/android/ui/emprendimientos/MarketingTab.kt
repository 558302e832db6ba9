/*
 * Marketing sub-tabs. Most labels match the constant name with accents added, but some drop a
 * prefix.
 */
package art.abior.android.ui.emprendimientos

internal enum class MarketingTab(val label: String) {
    PropuestaValor("Propuesta de Valor"),
    Leads("Leads"),
    Contactos("Contactos"),
    Campanas("Campañas"),
    Articulos("Artículos"),
    Marcas("Marcas"),
    Paginas("Páginas"),
    Ctas("CTAs"),
    Exhibidores("Exhibidores"),
    Newsletters("Newsletters"),
    Perfiles("Perfiles"),
    Caminos("Caminos"),
    /**
     * Shows only "Etapas", and MarcaCertificados below shows only "Certificados".
     */
    CaminoEtapas("Etapas"),
    MarcaCertificados("Certificados"),
    Contenidos("Contenidos"),
    CanalesComunicacion("Canales Comunicacion"),
}
