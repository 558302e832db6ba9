/*
 * Thin extension wrappers on AbiorApi that forward their ids straight to the matching API call and
 * return its result unchanged.
 */
package art.abior.android.ui.contabilidad

import art.abior.android.data.api.AbiorApi

internal suspend fun AbiorApi.balResp(emprendimientoId: String) = this.getBalanceGeneral(emprendimientoId)

internal suspend fun AbiorApi.ejResp(emprendimientoId: String) = this.getEjercicios(emprendimientoId)

internal suspend fun AbiorApi.estResp(emprendimientoId: String, desde: String, hasta: String) =
    this.getEstadoResultados(emprendimientoId, desde, hasta)

/**
 * Fills both extra getPeriodos arguments with null, so callers supply only the ejercicio id.
 */
internal suspend fun AbiorApi.perResp(ejId: String) = this.getPeriodos(ejId, null, null)
