/*
 * Holds one decision value as a string, the only field of this request.
 */
package art.abior.android.data.model

data class ResolverConfirmacionRequest(val decision: String)
