package art.abior.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth

/**
 * Compras, contabilidad and finanzas from MainActivity: a proveedor's subscription, an orden
 * received, requisiciones approved and cancelled in an emprendimiento's Compras tab, its
 * accounting summary and asiento capture, and a wallet's movement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h900dp")
class ComprasFinanzasTest {
    @get:Rule val app = AbiorAppRule()

    private fun id(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString

    private fun open(type: String, id: String, shows: String) {
        app.scanQr("abior://$type/$id")
        app.waitFor(shows)
    }

    @Test
    fun subscriptionWithTwoLinesGeneratesItsOrden() {
        val emp = id("emprendimientos", "alias" to "Panadería Trigo")
        // The proveedor is tied to the emprendimiento, and its only article costs 400.
        val prov = id("compras/proveedores", "alias" to "Molinos del Valle", "emprendimiento" to emp)
        id("compras/articulos", "alias" to "Harina 25kg", "proveedor" to prov, "costo" to 400)
        open("proveedor", prov, "Molinos del Valle")
        app.tap("Suscripciones")
        app.waitFor("Sin suscripciones")
        app.compose.onAllNodes(hasContentDescription("Agregar")).onFirst().performClick()
        app.type("Alias *", "Insumos")
        // The article's field is labelled with its name and price and takes a quantity of 2.
        app.type("Harina 25kg ($400.00)", "2")
        app.type("Descripción de la línea", "Flete")
        app.type("Costo", "150")
        app.tap("Agregar línea")
        app.tap("Crear suscripción")
        // A generated orden is one with orden_origen set for this proveedor, and polling waits for
        // it.
        app.until { Backend.records("compras/ordenes").any { it.get("orden_origen")?.asString != null && it.get("proveedor")?.asString == prov } }
        // single fails unless exactly one plantilla exists for the proveedor. It must carry both
        // lines: the article and the Flete line.
        val plantilla = Backend.records("compras/ordenes").single { it.get("proveedor")?.asString == prov && it.get("es_plantilla").asBoolean }.get("id").asString
        assertEquals(2, Backend.records("compras/orden-lineas").count { it.get("orden").asString == plantilla })
        app.tap("Órdenes generadas")
        // The total is 2 × 400 for the harina plus 1 × 150 for the flete, which gives 950.
        app.waitFor("$950.00")
        // The generated orden's alias is the subscription alias followed by today's ISO date.
        app.tap("Insumos ${LocalDate.now()}")
        app.tap("Líneas")
        app.waitFor("Flete × 1")
    }

    @Test
    fun ordenReceivedStoresItsStatus() {
        val orden = id("compras/ordenes", "alias" to "Pedido de harina", "status" to "enviada")
        // One line of 3 units, so the toast reports 1 linea(s).
        id("compras/orden-lineas", "orden" to orden, "articulo" to id("compras/articulos", "alias" to "Harina"), "descripcion" to "Harina", "cantidad" to 3, "costo_unitario" to 10)
        open("orden", orden, "Pedido de harina")
        app.tap("Marcar recibida")
        app.until { Backend.records("compras/ordenes").single { it.get("id").asString == orden }.get("status").asString == "recibida" }
        app.until { ShadowToast.getTextOfLatestToast() == "Recibida. Inventario actualizado para 1 linea(s)." }
        app.waitFor("Recibida")
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    fun requisicionApprovedAndAnotherCancelled() {
        val emp = id("emprendimientos", "alias" to "Panadería Luna")
        id("compras/requisiciones", "alias" to "Hornos nuevos", "emprendimiento" to emp, "status" to "pendiente")
        id("compras/requisiciones", "alias" to "Mesas", "emprendimiento" to emp, "status" to "pendiente")
        open("emprendimiento", emp, "Panadería Luna")
        app.tap("Compras")
        app.tap("Requisiciones")
        app.tap("Hornos nuevos")
        app.tap("Aprobar")
        app.until { Backend.records("compras/requisiciones").any { it.get("alias").asString == "Hornos nuevos" && it.get("status").asString == "aprobada" } }
        // A system back returns to the emprendimiento before Compras is opened again.
        app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.tap("Compras")
        app.tap("Requisiciones")
        app.tap("Mesas")
        app.tap("Cancelar")
        // onLast takes the last text field in the tree, which is the cancellation reason field.
        app.compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("Sin presupuesto")
        app.tap("Confirmar")
        app.until { Backend.records("compras/requisiciones").any { it.get("alias").asString == "Mesas" && it.get("status").asString == "cancelada" && it.get("cancelado_motivo")?.asString == "Sin presupuesto" } }
    }

    /** An emprendimiento with an open ejercicio and period of this month and its accounts; returns its id and the accounts'. */
    private fun contabilidad(): Pair<String, List<String>> {
        val emp = id("emprendimientos", "alias" to "Taller Río")
        val ej = id("contabilidad/ejercicios", "alias" to "Ejercicio ${LocalDate.now().year}", "emprendimiento" to emp, "estado" to "abierto")
        val mes = YearMonth.now()
        val catalogo = id("contabilidad/catalogos", "emprendimiento" to emp)
        id("contabilidad/periodos", "ejercicio" to ej, "numero" to mes.monthValue, "estado" to "abierto",
            "fecha_inicio" to mes.atDay(1).toString(), "fecha_fin" to mes.atEndOfMonth().toString())
        // "1101" to "Caja" to "activo" nests as ((code, name), tipo), so destructuring gives cn as
        // the inner pair. The returned ids are in the order Caja, Ventas, Renta.
        val cuentas = listOf("1101" to "Caja" to "activo", "4101" to "Ventas" to "ingreso", "6101" to "Renta" to "gasto").map { (cn, tipo) ->
            id("contabilidad/cuentas", "codigo" to cn.first, "nombre" to cn.second, "tipo" to tipo, "catalogo" to catalogo, "acepta_movimientos" to true, "activo" to true)
        }
        return emp to cuentas
    }

    @Test
    fun summaryFiguresComeFromThePostedAsientos() {
        val (emp, c) = contabilidad()
        // Each asiento debits one account and credits another by the same amount, so it balances.
        fun asiento(debe: String, haber: String, monto: Int) = Backend.add("contabilidad/asientos", obj("emprendimiento" to emp,
            "fecha" to LocalDate.now().toString(), "estado" to "asentado", "lineas" to listOf(
                mapOf("cuenta_contable" to debe, "debe" to monto, "haber" to 0), mapOf("cuenta_contable" to haber, "debe" to 0, "haber" to monto))))
        // Caja debited and Ventas credited by 1000: an ingreso of 1000.
        asiento(c[0], c[1], 1000)
        // Renta debited and Caja credited by 300: a gasto of 300. The summary then shows 1000 -
        // 300 = 700 as utilidad neta.
        asiento(c[2], c[0], 300)
        open("emprendimiento", emp, "Taller Río")
        app.tap("Finanzas")
        app.waitFor("Utilidad neta")
        app.waitFor("1,000.00")
        app.waitFor("-300.00")
        app.waitFor("700.00")
    }

    @Test
    fun asientoIsPostedOnlyWhenItBalances() {
        val (emp, _) = contabilidad()
        open("emprendimiento", emp, "Taller Río")
        app.tap("Finanzas")
        app.tap("Capturar asiento")
        app.waitFor("Lineas (doble partida)")
        fun linea(i: Int, cuenta: String, campo: String, monto: String) {
            app.compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Selecciona cuenta..."))
            app.tap("Selecciona cuenta...")
            app.tap(cuenta)
            app.compose.onAllNodes(hasText(campo) and hasSetTextAction())[i].performTextReplacement(monto)
        }
        linea(0, "1101 Caja", "Debe", "500")
        linea(1, "4101 Ventas", "Haber", "400")
        app.compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Asentar"))
        // Debe 500 against Haber 400 leaves a difference of 100, and Asentar must stay disabled.
        app.waitFor("Q. 100.00")
        app.compose.onNode(hasText("Asentar") and hasClickAction()).assertIsNotEnabled()
        // Raising the second line's Haber to 500 balances the asiento, so "SI" shows and Asentar
        // can be tapped.
        app.compose.onAllNodes(hasText("Haber") and hasSetTextAction())[1].performTextReplacement("500")
        app.waitFor("SI")
        app.tap("Asentar")
        // The stored asiento must be posted with total_haber 500.
        app.until { Backend.records("contabilidad/asientos").any { it.get("emprendimiento").asString == emp && it.get("estado").asString == "asentado" && it.get("total_haber").asDouble == 500.0 } }
    }

    @Test
    fun movementChangesTheWalletsBalance() {
        val m = id("finanzas/cuentas", "alias" to "Caja chica", "saldo_inicial" to 500)
        // saldo_inicial 500 shows as "$500.00"; after the 250 movement, 500 + 250 = 750.
        open("monedero", m, "$500.00")
        app.type("Concepto", "Venta de mostrador")
        app.type("Monto", "250")
        app.tap("Registrar")
        app.waitFor("$750.00")
        app.waitFor("Venta de mostrador")
        // single fails unless exactly one movimiento was stored for this monedero, and an amount
        // entered this way must be saved as a deposito.
        assertEquals("deposito", Backend.records("finanzas/movimientos").single { it.get("monedero")?.asString == m }.get("tipo").asString)
    }
}
