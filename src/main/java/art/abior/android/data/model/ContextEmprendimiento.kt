/*
 * Bundles an emprendimiento's id, alias, logo, entity and country with its artefactos, estaciones
 * and miembros; Gson maps snake_case keys, and constructor defaults give capital 0.0 and
 * functional currency MXN with symbol "$".
 */
package art.abior.android.data.model

import com.google.gson.annotations.SerializedName

data class ContextEmprendimiento(
    val id: String,
    val alias: String,
    val logo: String? = null,
    val entidad: ContextEntidad?,
    val pais: ContextPais? = null,
    @SerializedName("capital_contable") val capitalContable: Double = 0.0,
    @SerializedName("moneda_funcional_codigo") val monedaFuncionalCodigo: String = "MXN",
    @SerializedName("moneda_funcional_simbolo") val monedaFuncionalSimbolo: String = "$",
    val artefactos: List<ContextArtefacto>,
    val estaciones: List<ContextEstacion>,
    val miembros: List<ContextMiembro>
)
