/*
 * Pairs a SAT catalog code with the label shown for it.
 */
package art.abior.android.util

data class SatChoice(val code: String, val label: String)
