package art.abior.android

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import art.abior.stubs.obj
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The inversiones jobs from an entidad's or emprendimiento's Inversiones tabs and the detail screens
 * the router opens: the dashboard, casos, rondas, aportaciones, compromisos, the cap table and the
 * secondary market.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class InversionesTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Creates a record from the pairs and returns the id Backend gave it.
     */
    private fun add(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString

    /**
     * Keeps the records whose every listed field, read as a string, equals the given value; a
     * missing or JSON null field never matches, and with no pairs the whole collection is kept.
     */
    private fun records(coll: String, vararg match: Pair<String, String>) =
        Backend.records(coll).filter { r -> match.all { (k, v) -> r.get(k)?.takeIf { !it.isJsonNull }?.asString == v } }

    private fun open(type: String, id: String, shows: String) {
        app.scanQr("abior://$type/$id")
        app.waitFor(shows)
    }

    @Test
    fun ofertaOfASolicitudStoredWithItsMontoAndListedThere() {
        val sol = add("inversiones/solicitudes", "alias" to "Capital de trabajo", "monto" to 300000.0)
        open("inversolicitud", sol, "Capital de trabajo")
        // The matcher requires the content description and a click action, so the button is chosen
        // rather than any title reading Nueva oferta.
        app.tap("Nueva oferta", hasContentDescription("Nueva oferta") and hasClickAction())
        app.type("Nombre *", "Oferta Fondo Sur")
        app.type("Monto", "250000")
        app.tapButton("Crear")
        app.waitForShown("Oferta Fondo Sur")
        // single also fails if the solicitud has no oferta or more than one; the typed 250000 must
        // arrive as the number 250000.0.
        assert(records("inversiones/ofertas", "solicitud" to sol).single().get("monto").asDouble == 250000.0)
    }

    @Test
    fun dashboardSumsTheEntidadsAportaciones() {
        val ent = add("entidades", "alias" to "Cafetal Alto")
        add("inversiones/aportaciones", "entidad" to ent, "monto" to 1000.0, "descripcion" to "Primera")
        add("inversiones/aportaciones", "entidad" to ent, "monto" to 250.5, "descripcion" to "Segunda")
        open("entidad", ent, "Cafetal Alto")
        app.tap("Inversiones")
        app.waitFor("Capital levantado")
        // 1000.0 + 250.5 = 1250.5, shown with a thousands separator and two decimals as $1,250.50.
        app.waitFor("$1,250.50")
    }

    @Test
    fun casoGetsTwoEmprendimientosIsPublishedAndFundsAPlan() {
        val ent = add("entidades", "alias" to "Grupo Lago")
        add("emprendimientos", "alias" to "Muelle", "entidad" to ent)
        add("emprendimientos", "alias" to "Lancha", "entidad" to ent)
        val caso = add("inversiones/casos", "alias" to "Caso muelle", "entidad" to ent, "monto_presupuesto" to 900.0)
        open("entidad", ent, "Grupo Lago")
        app.tap("Inversiones")
        app.tap("Casos")
        app.tap("Caso muelle")
        app.waitFor("Asignar emprendimientos")
        app.tap("Asignar emprendimientos")
        // Each added emprendimiento brings a new MXN amount field; waiting for i + 1 such fields
        // makes sure the new one exists before index i is filled, giving 300 for Muelle and 600
        // for Lancha.
        listOf("Muelle", "Lancha").forEachIndexed { i, emp ->
            app.tap("Agregar emprendimiento")
            app.tap(emp)
            app.until { app.compose.onAllNodes(hasText("MXN") and hasSetTextAction()).fetchSemanticsNodes().size == i + 1 }
            app.compose.onAllNodes(hasText("MXN") and hasSetTextAction())[i].performTextReplacement("${(i + 1) * 300}")
        }
        // 300 + 600 = 900 equals the caso's monto_presupuesto, hence the complete 100% label.
        app.waitFor("Asignado completo (100%)")
        app.tap("Guardar")
        app.until { records("inversiones/asignaciones-caso-emprendimiento", "caso_inversion" to caso).map { it.get("monto_asignado").asDouble }.sorted() == listOf(300.0, 600.0) }
        app.tap("Asignar emprendimientos")
        app.until { app.compose.onAllNodes(hasText("300.00") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Reopening shows stored amounts with two decimals; setting Muelle's 300.00 to 0 must
        // update that asignación to 0.0 rather than remove it, since the next check still expects
        // two rows.
        app.compose.onNode(hasText("300.00") and hasSetTextAction()).performTextReplacement("0")
        app.tap("Guardar")
        app.until { records("inversiones/asignaciones-caso-emprendimiento", "caso_inversion" to caso).map { it.get("monto_asignado").asDouble }.sorted() == listOf(0.0, 600.0) }
        app.tap("Publicar")
        app.until { records("inversiones/casos", "id" to caso, "status" to "publicado").isNotEmpty() }
        // The plan is added after the caso is published, and the Asignar plan picker must offer
        // it.
        add("desar/planes", "alias" to "Plan muelle", "entidad" to ent)
        app.tap("Asignar plan")
        app.tap("Plan muelle")
        app.type("Monto", "200")
        app.tap("Guardar")
        // singleOrNull keeps the wait going if no caso-plan asignación or more than one exists.
        app.until { records("inversiones/asignaciones-caso-plan", "caso_inversion" to caso).singleOrNull()?.get("monto_asignado")?.asDouble == 200.0 }
    }

    @Test
    fun rondaEmitsTheAccionesOfANewAportacion() {
        val ent = add("entidades", "alias" to "Molino")
        val accion = add("inversiones/acciones", "alias" to "Serie semilla", "entidad" to ent, "valor_nominal" to 10.0)
        val socio = add("inversiones/socios", "alias" to "Ana Ruiz", "entidad" to ent)
        // The ronda sells at 25 per acción; its accion_emitida is set only when the Acciones tab
        // picks Serie semilla below.
        val ronda = add("inversiones/rondas", "alias" to "Ronda molino", "entidad" to ent, "precio_por_accion" to 25.0, "estado" to "abierta")
        open("ronda", ronda, "Emitir acciones pendientes")
        app.tap("Acciones")
        app.tap("Serie semilla")
        app.until { records("inversiones/rondas", "id" to ronda, "accion_emitida" to accion).isNotEmpty() }
        app.tap("Aportaciones")
        app.compose.onNodeWithContentDescription("Nueva aportación").performScrollTo().performClick()
        app.tap("Ana Ruiz")
        app.type("Monto", "1000")
        app.tap("Guardar")
        app.until { records("inversiones/aportaciones", "ronda" to ronda, "socio" to socio).isNotEmpty() }
        app.tap("Emitir acciones pendientes")
        // Emission turns the aportación of 1000 at 25 per acción into 1000 / 25 = 40 acciones held
        // by Ana Ruiz.
        app.until { records("inversiones/tenencias-accion", "socio" to socio, "accion" to accion).any { it.get("cantidad").asInt == 40 } }
    }

    @Test
    fun aportacionCreatedEditedAndDeletedFromTheCasosFondeos() {
        val ent = add("entidades", "alias" to "Huerto")
        add("inversiones/socios", "alias" to "Luis Paz", "entidad" to ent)
        val caso = add("inversiones/casos", "alias" to "Caso riego", "entidad" to ent)
        val ronda = add("inversiones/rondas", "alias" to "Ronda riego", "entidad" to ent)
        // The ronda funds the caso with 5000, so the caso's Fondeos tab lists the ronda and lets
        // an aportación be added to it.
        add("inversiones/asignaciones-ronda-caso", "ronda" to ronda, "caso_inversion" to caso, "monto_asignado" to 5000.0)
        open("casoinversion", caso, "Caso riego")
        app.tap("Fondeos")
        app.waitFor("Ronda riego")
        app.compose.onNodeWithContentDescription("Nueva aportación").performScrollTo().performClick()
        app.tap("Luis Paz")
        app.type("Monto", "700")
        app.tap("Guardar")
        // The new aportación is tied to the ronda; singleOrNull keeps the wait going if a second
        // one appears.
        app.until { records("inversiones/aportaciones", "ronda" to ronda).singleOrNull()?.get("monto")?.asDouble == 700.0 }
        // The ronda's row opens its aportaciones where it shows no button.
        app.compose.onNode(hasText("Ronda riego") and hasClickAction()).performTouchInput { click(centerLeft + Offset(4f, 0f)) }
        app.tap("Luis Paz")
        // The dialog opens on the existing aportación, so its Monto is replaced, and saving must
        // turn 700 into 750 in that same record.
        app.compose.onNode(hasText("Monto") and hasSetTextAction()).performTextReplacement("750")
        app.tap("Guardar")
        app.until { records("inversiones/aportaciones", "ronda" to ronda).singleOrNull()?.get("monto")?.asDouble == 750.0 }
        app.tap("Luis Paz")
        app.tap("Eliminar")
        // Eliminar on the same row must leave the ronda with no aportaciones.
        app.until { records("inversiones/aportaciones", "ronda" to ronda).isEmpty() }
    }

    @Test
    fun compromisoGeneratesACuotaAndNoneOnceItIsPaused() {
        val ent = add("entidades", "alias" to "Panal")
        val socio = add("inversiones/socios", "alias" to "Eva Luna", "entidad" to ent)
        val ronda = add("inversiones/rondas", "alias" to "Ronda panal", "entidad" to ent)
        val comp = add("inversiones/compromisos", "alias" to "Compromiso mensual", "socio" to socio, "ronda" to ronda, "entidad" to ent,
            "monto_cuota" to 200.0, "estado" to "activo")
        open("ronda", ronda, "Emitir acciones pendientes")
        app.tap("Compromiso mensual")
        app.tap("Generar cuota ahora")
        // One generation links exactly one aportación to the compromiso; the screen then names it
        // as cuota 1 and marks it Pendiente.
        app.until { records("inversiones/aportaciones", "compromiso" to comp).size == 1 }
        app.waitFor("Cuota 1 de Compromiso mensual")
        app.waitFor("Pendiente")
        app.tap("Pausar")
        app.until { records("inversiones/compromisos", "id" to comp, "estado" to "pausado").isNotEmpty() }
        app.tap("Generar cuota ahora")
        // Once the compromiso is paused, generating must fail with an Error toast and leave the
        // count at one.
        app.until { ShadowToast.getTextOfLatestToast() == "Error" }
        assert(records("inversiones/aportaciones", "compromiso" to comp).size == 1)
    }

    @Test
    fun capTableOfTwoSociosAndAnOfertaBoughtOnTheSecondaryMarket() {
        val ent = add("entidades", "alias" to "Viñedo")
        val accion = add("inversiones/acciones", "alias" to "Ordinarias", "entidad" to ent, "valor_mercado_actual" to 10.0)
        val ana = add("inversiones/socios", "alias" to "Ana Sol", "entidad" to ent)
        val beto = add("inversiones/socios", "alias" to "Beto Mar", "entidad" to ent)
        add("inversiones/tenencias-accion", "socio" to ana, "accion" to accion, "cantidad" to 60, "entidad" to ent)
        add("inversiones/tenencias-accion", "socio" to beto, "accion" to accion, "cantidad" to 40, "entidad" to ent)
        open("entidad", ent, "Viñedo")
        app.tap("Inversiones")
        // 60 + 40 = 100 acciones issued; Ana's row shows 60, and Beto's 40 at the market value of
        // 10 gives $400.00.
        app.waitFor("100 acciones emitidas")
        app.waitFor("60 acciones")
        app.waitFor("$400.00")
        app.tap("Ver Mercado Secundario")
        app.waitFor("Sin ofertas activas")
        // The publish button is the screen's one button without a label.
        app.compose.onNode(hasClickAction() and SemanticsMatcher("unlabelled button") {
            // boundsInRoot.left >= 0 drops nodes laid out off to the left, and a Button role with
            // neither text nor description marks the publish control.
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.boundsInRoot.left >= 0 &&
                !it.config.contains(SemanticsProperties.Text) && !it.config.contains(SemanticsProperties.ContentDescription)
        }).performClick()
        // The first ▼ dropdown chooses the acción; the second, index 1 among clickable ▼ nodes,
        // chooses the selling socio.
        app.tap("▼")
        app.tap("Ordinarias")
        app.type("Precio unitario *", "12")
        app.compose.onAllNodes(hasText("▼") and hasClickAction())[1].performClick()
        app.tap("Ana Sol")
        app.type("Cantidad *", "10")
        app.tap("Publicar oferta")
        app.until { records("inversiones/ofertas-venta-accion", "socio_vendedor" to ana).isNotEmpty() }
        app.tap("Ordinarias")
        // Ana's oferta is 10 acciones at 12; asking for 11 exceeds it, so Comprar must be
        // disabled.
        app.compose.onNode(hasSetTextAction()).performTextInput("11")
        app.tap("Beto Mar")
        app.compose.onNode(hasText("Comprar") and hasClickAction()).assertIsNotEnabled()
        app.compose.onNode(hasSetTextAction()).performTextReplacement("4")
        app.tap("Comprar")
        // Asking for 4 instead moves four acciones: Beto goes from 40 to 44 and Ana from 60 to 56.
        app.until { records("inversiones/tenencias-accion", "socio" to beto).singleOrNull()?.get("cantidad")?.asInt == 44 }
        assert(records("inversiones/tenencias-accion", "socio" to ana).single().get("cantidad").asInt == 56)
    }

    @Test
    fun socioPublishesAnOfertaAndOpensItsEntidadsMercadoSecundario() {
        val me = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString
        val ent = add("entidades", "alias" to "Olivar")
        val accion = add("inversiones/acciones", "alias" to "Serie olivo", "entidad" to ent)
        // Rita Olmo is linked to the seeded user's id and holds 30 acciones of Serie olivo.
        val socio = add("inversiones/socios", "alias" to "Rita Olmo", "entidad" to ent, "user" to me)
        add("inversiones/tenencias-accion", "socio" to socio, "accion" to accion, "cantidad" to 30, "entidad" to ent)
        open("entidad", ent, "Olivar")
        app.tap("Inversiones")
        app.tap("Socios")
        app.tap("Rita Olmo")
        app.tap("Publicar oferta")
        // The socio is the seller already; the dialog asks the acción, price and quantity.
        app.tap("▼")
        app.tap("Serie olivo")
        app.type("Precio unitario *", "15")
        app.type("Cantidad *", "5")
        // Publicar oferta appears both as the opening button and inside the dialog; the dialog
        // ancestor selects the confirming one.
        app.tap("Publicar oferta", hasText("Publicar oferta") and hasClickAction() and hasAnyAncestor(isDialog()))
        // Only the seller and the acción are checked; the price and quantity are not read back.
        app.until { records("inversiones/ofertas-venta-accion", "socio_vendedor" to socio, "accion" to accion).isNotEmpty() }
        app.tap("Mercado secundario")
        app.waitFor("Mercado Secundario")
        app.waitFor("Serie olivo")
    }

    @Test
    fun socioTenenciaShowsItsAverageCostBookAndMarketValueAndShare() {
        val ent = add("entidades", "alias" to "Salinas")
        val accion = add("inversiones/acciones", "alias" to "Serie sal", "entidad" to ent, "valor_nominal" to 10.0, "valor_mercado_actual" to 12.5)
        val eva = add("inversiones/socios", "alias" to "Eva Sal", "entidad" to ent)
        val leo = add("inversiones/socios", "alias" to "Leo Mar", "entidad" to ent)
        add("inversiones/tenencias-accion", "socio" to eva, "accion" to accion, "cantidad" to 30, "entidad" to ent)
        add("inversiones/tenencias-accion", "socio" to leo, "accion" to accion, "cantidad" to 20, "entidad" to ent)
        // The ronda already names Serie sal as its emitted acción, so emission needs no pick
        // first.
        val ronda = add("inversiones/rondas", "alias" to "Ronda sal", "entidad" to ent, "precio_por_accion" to 25.0, "accion_emitida" to accion, "estado" to "abierta")
        // 250 at 25 per acción gives Eva 10 new acciones, 30 + 10 = 40.
        add("inversiones/aportaciones", "ronda" to ronda, "socio" to eva, "entidad" to ent, "monto" to 250.0)
        open("ronda", ronda, "Emitir acciones pendientes")
        app.tap("Emitir acciones pendientes")
        app.until { records("inversiones/tenencias-accion", "socio" to eva).single().get("cantidad").asInt == 40 }
        // The matcher alone selects the back button by its Atrás description.
        app.tap("", hasContentDescription("Atrás") and hasClickAction())
        // Average cost (30 × 10 + 10 × 25) / 40 = 550 / 40 = 13.75, shown rounded as $14; book 40
        // × 10 = 400; market 40 × 12.5 = 500; share 40 / (40 + 20) = 66.67%.
        open("socio", eva, "Eva Sal")
        // 30 acciones at par (10) and 10 bought at 25 (13.75 each on average); 40 of the entidad's 60.
        app.waitFor("CPP $14 · Libros $400 · Mercado $500 · 66.67%")
    }

    @Test
    fun rondaCasosShowTheCasosName() {
        val ent = add("entidades", "alias" to "Bahía")
        val caso = add("inversiones/casos", "alias" to "Caso faro", "entidad" to ent)
        val ronda = add("inversiones/rondas", "alias" to "Ronda faro", "entidad" to ent)
        add("inversiones/asignaciones-ronda-caso", "ronda" to ronda, "caso_inversion" to caso, "monto_asignado" to 800.0)
        open("ronda", ronda, "Emitir acciones pendientes")
        app.tap("Casos")
        // The row text joins the caso's alias and the asignación's monto as stored, 800.0, with a
        // middle dot; tapping it opens the caso's detail.
        app.tap("Caso faro · 800.0")
        app.waitFor("Asignar emprendimientos")
    }

    @Test
    fun dividendEmisionListedUnderTheEntidadIsDistributed() {
        val ent = add("entidades", "alias" to "Cantera")
        val accion = add("inversiones/acciones", "alias" to "Serie piedra", "entidad" to ent)
        val socio = add("inversiones/socios", "alias" to "Iris Roca", "entidad" to ent)
        add("inversiones/tenencias-accion", "socio" to socio, "accion" to accion, "cantidad" to 20, "entidad" to ent)
        val emision = add("inversiones/dividendos-emision", "alias" to "Dividendo 2025", "entidad" to ent, "accion" to accion,
            "dividendo_por_accion" to 1.5, "distribuido" to false)
        open("entidad", ent, "Cantera")
        app.tap("Inversiones")
        app.tap("Dividendos")
        app.tap("Dividendo 2025")
        app.tap("▶ Distribuir dividendos a la cartera")
        // The cobro is Iris Roca's 20 acciones times 1.5 per acción, 30.0; singleOrNull keeps
        // waiting if no cobro or a duplicate exists.
        app.until { records("inversiones/dividendos-cobro", "emision" to emision, "socio" to socio).singleOrNull()?.get("monto_a_pagar")?.asDouble == 30.0 }
    }
}
