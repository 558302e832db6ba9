/*
 * Private per-day setting that pairs a label and key with a nullable capacity getter.
 */
package art.abior.android.ui.tasks

import art.abior.android.data.model.CapacidadGafeteDto

private data class DiaCfg(val label: String, val key: String, val getter: (CapacidadGafeteDto) -> Double?)
