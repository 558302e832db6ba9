/*
 * Holds a fixed, ordered list of CFDI use codes and looks up the display label for a code. Each
 * entry is a SatChoice whose label starts with its own code, so a label alone still shows which
 * code was chosen.
 */
package art.abior.android.util

object UsoCfdiCatalog {
    /**
     * Each code appears once here, so the first match in labelOf is the only one. Matching is
     * exact and case-sensitive, so "g03" yields null, as do null, blank or unlisted codes.
     */
    val ALL = listOf(
        SatChoice("G01", "G01 - Adquisicion de mercancias"),
        SatChoice("G02", "G02 - Devoluciones, descuentos o bonificaciones"),
        SatChoice("G03", "G03 - Gastos en general"),
        SatChoice("I01", "I01 - Construcciones"),
        SatChoice("I02", "I02 - Mobiliario y equipo de oficina"),
        SatChoice("I03", "I03 - Equipo de transporte"),
        SatChoice("I04", "I04 - Equipo de computo y accesorios"),
        SatChoice("I05", "I05 - Dados, troqueles, moldes, matrices y herramental"),
        SatChoice("I06", "I06 - Comunicaciones telefonicas"),
        SatChoice("I07", "I07 - Comunicaciones satelitales"),
        SatChoice("I08", "I08 - Otra maquinaria y equipo"),
        SatChoice("D01", "D01 - Honorarios medicos, dentales y gastos hospitalarios"),
        SatChoice("D02", "D02 - Gastos medicos por incapacidad o discapacidad"),
        SatChoice("D03", "D03 - Gastos funerales"),
        SatChoice("D04", "D04 - Donativos"),
        SatChoice("D05", "D05 - Intereses reales pagados por creditos hipotecarios"),
        SatChoice("D06", "D06 - Aportaciones voluntarias al SAR"),
        SatChoice("D07", "D07 - Primas por seguros de gastos medicos"),
        SatChoice("D08", "D08 - Gastos de transportacion escolar obligatoria"),
        SatChoice("D09", "D09 - Depositos en cuentas para el ahorro, primas que tengan como base planes de pensiones"),
        SatChoice("D10", "D10 - Pagos por servicios educativos (colegiaturas)"),
        SatChoice("S01", "S01 - Sin efectos fiscales"),
        SatChoice("CP01", "CP01 - Pagos"),
        SatChoice("CN01", "CN01 - Nomina"),
    )

    /** Devuelve "G03 - Gastos en general" si encuentra el código, sino null. */
    fun labelOf(code: String?): String? = code?.takeIf { it.isNotBlank() }?.let { c ->
        ALL.firstOrNull { it.code == c }?.label
    }
}
