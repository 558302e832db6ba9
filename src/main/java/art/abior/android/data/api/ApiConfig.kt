/*
 * The values are the literal path segment and query keys the backend receives. Renaming a constant
 * changes nothing on the wire, while editing its string changes every request that uses it.
 */
package art.abior.android.data.api

/**
 * Paths and query keys shared by the AbiorApi declarations; they must be compile-time constants
 * to be used inside the Retrofit annotations.
 */
object ApiConfig {
    const val DEFAULT_PAGE_SIZE = 50
    const val DESAR_TAREAS = "desar/tareas/"
    const val PARAM_EMPRENDIMIENTO = "emprendimiento"
    const val PARAM_ENTIDAD = "entidad"
    const val PARAM_OWNER_AGENTE = "owner_agente"
    const val PARAM_QUEHACER = "quehacer"
    const val PARAM_STATUS = "status"
    const val PARAM_LIMITE = "limite"
    const val PARAM_LIDO = "leida"
    const val PARAM_OBJETO = "objeto"
    const val PARAM_DESCARTADO = "descartado"
    const val PARAM_DISPARADO = "disparado"
}
