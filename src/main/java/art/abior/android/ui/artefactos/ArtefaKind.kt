/*
 * Defines three kinds, each carrying a query key and an identical label.
 */
package art.abior.android.ui.artefactos

enum class ArtefaKind(val queryKey: String, val label: String) {
    HOJA("hoja", "hoja"),
    CAPITULO("capitulo", "capitulo"),
    MANUAL("manual", "manual"),
}
