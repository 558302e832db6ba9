/*
 * Carries a required model type plus optional identifiers for a create action; every field except
 * modelType defaults to an empty string rather than null.
 */
package art.abior.android.ui.main

data class CreateContext(
    val modelType: String,
    val emprendimientoId: String = "",
    val entidadId: String = "",
    val grupoId: String = "",
    val quehacerId: String = "",
    val artefactoId: String = "",
    val arverId: String = "",
    val planId: String = "",
    val solicitudId: String = "",
    val proveedorId: String = "",
    val parentModelName: String = "",
    val parentObjectId: String = ""
)
