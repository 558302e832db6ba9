package art.abior.android.data.model

/** One option of entidades/choices-tipo/. */
data class TipoEntidadChoiceDto(
    val value: String,
    val label: String,
)
