/*
 * Kinds of parent a solicitud can be listed and filed under.
 */
package art.abior.android.ui.shared

enum class SolicitudesParentType { EMPRENDIMIENTO, ENTIDAD, ESTACION, ARTEFACTO, ARVER }
