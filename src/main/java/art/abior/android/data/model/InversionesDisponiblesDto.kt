/*
 * Groups entity options and emprendimiento options; both lists default to empty.
 */
package art.abior.android.data.model

data class InversionesDisponiblesDto(
    val entidades: List<InversionesEntidadOpcionDto> = emptyList(),
    val emprendimientos: List<InversionesEmprendimientoOpcionDto> = emptyList(),
)
