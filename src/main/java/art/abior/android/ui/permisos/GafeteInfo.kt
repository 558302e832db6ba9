package art.abior.android.ui.permisos

import art.abior.android.data.model.PermisoGranularDto

/**
 * One gafete's row of PermisosScreen: who it is and its granular permissions on the object shown.
 */
internal data class GafeteInfo(
    val id: String,
    val userName: String,
    val userInitials: String,
    val rol: String,
    val activo: Boolean,
    val isAgente: Boolean,
    val permisos: List<PermisoGranularDto>
)
