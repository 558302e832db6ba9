/*
 * Immutable value holding one entity's fields; data-class equality compares every property,
 * including accentColor.
 */
package art.abior.android.ui.entities

import androidx.compose.ui.graphics.Color

/**
 * balance is the only nullable property, so users of it must handle its absence.
 */
internal data class EntidadCard(
    val id: String,
    val alias: String,
    val initials: String,
    val tipo: String,
    val tipoLabel: String,
    val userPersonalEsYo: Boolean,
    val tieneCedulaFiscal: Boolean,
    val rol: String,
    val emprendimientos: Int,
    val artefactos: Int,
    val miembros: Int,
    val balance: String?,
    val accentColor: Color,
)
