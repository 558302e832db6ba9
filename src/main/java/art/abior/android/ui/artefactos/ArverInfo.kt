/*
 * Immutable value for one arver version: ids and aliases of the version, its artefacto and
 * emprendimiento, its version position, and optional release data.
 */
package art.abior.android.ui.artefactos

import art.abior.android.data.model.ArverReleaseInfo

data class ArverInfo(
    val id: String,
    val alias: String,
    val artefactoAlias: String,
    val artefactoId: String,
    val emprendimientoAlias: String,
    val emprendimientoId: String,
    val versionIndex: Int,
    val totalVersions: Int,
    val isCurrent: Boolean,
    val release: ArverReleaseInfo? = null,
    val versionName: String? = null,
)
