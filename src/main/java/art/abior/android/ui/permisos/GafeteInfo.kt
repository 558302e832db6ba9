package art.abior.android.ui.permisos

import art.abior.android.data.model.PermisoGranularDto

/**
 * Private to this file, so badge data built from it cannot leave this file.
 */
private data class GafeteInfo(
    val id: String,
    val userName: String,
    val userInitials: String,
    val rol: String,
    val activo: Boolean,
    val isAgente: Boolean,
    val permisos: List<PermisoGranularDto>
)
