/*
 * Data class holding two required strings, tipo and id, compared by value.
 */
package art.abior.android.data.model

data class AbrirContactoRequest(val tipo: String, val id: String)
