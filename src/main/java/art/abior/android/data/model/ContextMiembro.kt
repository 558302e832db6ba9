/*
 * Carries three required strings, id, nombre and rol, as one immutable value.
 */
package art.abior.android.data.model

data class ContextMiembro(val id: String, val nombre: String, val rol: String)
