package art.abior.android

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import art.abior.stubs.obj
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A market study (SWOT, freeze, a finding's plan) and its surveys (answer, metrics), opened by their links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class EstudiosTest {
    /**
     * Each test gets its own app from the rule, which the helpers below use.
     */
    @get:Rule val app = AbiorAppRule()

    /**
     * Stores fields as a JSON object in coll and returns the new record's id as a string.
     */
    private fun id(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString
    /**
     * performScrollTo brings the node into view first, so tabs and buttons below the fold can be
     * tapped.
     */
    private fun tap(text: String) = app.waitFor(text).performScrollTo().performClick()

    @Test
    fun estudioShowsItsSwotItemsAndIsFrozen() {
        val est = id("marketing/estudios", "titulo" to "Mercado de pan", "status" to "borrador")
        val swot = id("marketing/swot", "estudio" to est, "titulo" to "SWOT 2026")
        // One fortaleza and one amenaza item, so the SWOT view shows one entry in each of those
        // groups.
        id("marketing/swot-items", "swot" to swot, "tipo" to "fortaleza", "texto" to "Receta propia")
        id("marketing/swot-items", "swot" to swot, "tipo" to "amenaza", "texto" to "Cadena nueva")
        app.scanQr("abior://estudio_mercado/$est")
        tap("SWOT")
        app.waitFor("Receta propia")
        // The group heading carries its item count, one amenaza here.
        app.waitFor("Amenazas (1)")
        app.waitFor("Cadena nueva")
        tap("Versiones")
        tap("Congelar versión")
        // congelado may be absent until the study is frozen, hence the safe call compared with
        // true.
        app.until { Backend.records("marketing/estudios").single { it.get("id").asString == est }.get("congelado")?.asBoolean == true }
        // The freeze button no longer shows once the version is frozen.
        app.waitForGone("Congelar versión")
    }

    @Test
    fun hallazgoOfTheEstudioGetsItsActionPlan() {
        val est = id("marketing/estudios", "titulo" to "Mercado de café")
        val hallazgo = id("marketing/hallazgos", "estudio" to est, "titulo" to "Piden café de olla")
        app.scanQr("abior://estudio_mercado/$est")
        tap("Hallazgos")
        app.waitFor("Piden café de olla")
        tap("Crear plan de accion")
        // The new plan's alias is the hallazgo's title prefixed with "Plan: ", and the link text
        // adds "Ver plan: " in front of that.
        app.waitFor("Ver plan: Plan: Piden café de olla")
        val plan = Backend.records("desar/planes").single { it.get("hallazgo")?.asString == hallazgo }
        // The hallazgo's plan_derivado must hold the id of the one plan stored for it.
        assertEquals(plan.get("id").asString, Backend.records("marketing/hallazgos").single { it.get("id").asString == hallazgo }.get("plan_derivado").asString)
    }

    @Test
    fun encuestaRefusesAMissingRequiredAnswerThenItsMetricsCountTheAnswers() {
        // p1 carries no requerida field yet is treated as required, as the refusal below shows; p2
        // is marked optional.
        val enc = id("marketing/encuestas", "titulo" to "Sondeo de sabores", "preguntas" to listOf(
            obj("id" to "p1", "texto" to "¿Nos recomiendas?", "tipo" to "bool", "orden" to 1),
            obj("id" to "p2", "texto" to "¿Qué sabor falta?", "tipo" to "texto", "requerida" to false, "orden" to 2),
        ))
        app.scanQr("abior://encuesta/$enc")
        tap("Enviar respuestas")
        app.waitFor("Responde todas las preguntas obligatorias.")
        // A refused submission stores no answer at all.
        assertEquals(0, Backend.records("marketing/respuestas-encuesta").size)
        // Answering only the required yes/no question is enough for the second submission to be
        // accepted.
        tap("Sí")
        tap("Enviar respuestas")
        app.waitFor("¡Gracias por responder!")
        app.compose.onNodeWithText("Enviar").performClick()
        app.scanQr("abior://encuesta_metricas/$enc")
        // Metrics count one unique respondent and one answer for the bool question.
        app.waitFor("1 respondentes únicos")
        app.waitFor("bool · 1 respuestas")
    }

    @Test
    fun topBarSearchFindsAnEstudioByItsTitulo() {
        id("marketing/estudios", "titulo" to "Mercado de miel serrana")
        // The search text is only part of the titulo; the hit is tapped by the full titulo.
        app.openSearchHit("miel serrana", "Mercado de miel serrana")
        app.waitFor("Hallazgos")
    }
}
