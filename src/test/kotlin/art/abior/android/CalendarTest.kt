/*
 * Seeds a plan and a cobro dated today on a new monedero, opens the Calendario tab and expects
 * both under today's date.
 */
package art.abior.android

import androidx.compose.ui.test.performClick
import art.abior.stubs.obj
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Calendar tab: today's plans and the monedero's movements show under today's date. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    @get:Rule val app = AbiorAppRule()

    @Test
    fun todayShowsItsPlanAndTheMonederosMovement() {
        // ISO text from LocalDate.now(), the same form the stored fechajecu and fecha fields take
        // here.
        val today = LocalDate.now().toString()
        Backend.add("desar/planes", obj("alias" to "Plan del día", "fechajecu" to today))
        val caja = Backend.add("finanzas/cuentas", obj("alias" to "Caja chica", "saldo" to 500.0)).get("id").asString
        Backend.add("finanzas/movimientos", obj("alias" to "Venta de pan", "tipo" to "cobro", "monto" to 120.0, "monedero" to caja, "fecha" to today))
        app.waitFor("Calendario").performClick()
        app.waitFor("Plan del día")
        // The movement row joins alias, tipo and monto with " · ", and the 120.0 amount is shown
        // as 120.
        app.waitFor("Venta de pan · cobro · 120")
    }
}
