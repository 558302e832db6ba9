package art.abior.android.util

/**
 * Catálogo hardcoded de regímenes fiscales SAT para personas
 * morales o físicas.
 */
object RegimenFiscalCatalog {

    /** Regímenes para personas físicas / "uso comercial". */
    val PERSONA_FISICA = listOf(
        SatChoice("605", "605 - Sueldos y Salarios e Ingresos Asimilados a Salarios"),
        SatChoice("606", "606 - Arrendamiento"),
        SatChoice("607", "607 - Regimen de Enajenacion o Adquisicion de Bienes"),
        SatChoice("608", "608 - Demas ingresos"),
        SatChoice("611", "611 - Ingresos por Dividendos (socios y accionistas)"),
        SatChoice("612", "612 - Personas Fisicas con Actividades Empresariales y Profesionales"),
        SatChoice("614", "614 - Ingresos por intereses"),
        SatChoice("615", "615 - Regimen de los ingresos por obtencion de premios"),
        SatChoice("625", "625 - Actividades Empresariales en Plataformas Tecnologicas"),
        SatChoice("626", "626 - Regimen Simplificado de Confianza (RESICO)"),
    )

    /** Regímenes para personas morales. */
    val PERSONA_MORAL = listOf(
        SatChoice("601", "601 - General de Ley Personas Morales"),
        SatChoice("603", "603 - Personas Morales con Fines no Lucrativos"),
        SatChoice("609", "609 - Consolidacion"),
        SatChoice("610", "610 - Residentes en el Extranjero sin Establecimiento Permanente"),
        SatChoice("620", "620 - Sociedades Cooperativas de Produccion"),
        SatChoice("622", "622 - Actividades Agricolas, Ganaderas, Silvicolas y Pesqueras"),
        SatChoice("623", "623 - Opcional para Grupos de Sociedades"),
        SatChoice("624", "624 - Coordinados"),
    )

    /** Común a todas. */
    val COMUN = listOf(
        SatChoice("616", "616 - Sin obligaciones fiscales"),
    )

    /**
     * Devuelve la lista de choices válida para el tipo de entidad dado.
     *  - "moral"       → PM + Común
     *  - "comercial"   → PF + Común
     *  - otro o null   → todos
     */
    fun forEntidadTipo(tipo: String?): List<SatChoice> = when (tipo) {
        "moral"     -> PERSONA_MORAL + COMUN
        "comercial" -> PERSONA_FISICA + COMUN
        else        -> PERSONA_FISICA + PERSONA_MORAL + COMUN
    }

    /** Devuelve "607 - Regimen..." si encuentra el código, sino null. */
    fun labelOf(code: String?): String? = code?.takeIf { it.isNotBlank() }?.let { c ->
        (PERSONA_FISICA + PERSONA_MORAL + COMUN).firstOrNull { it.code == c }?.label
    }
}
