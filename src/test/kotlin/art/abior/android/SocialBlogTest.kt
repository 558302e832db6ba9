/*
 * Each test seeds social or blog records in Backend, opens the Social tab or a link, and checks
 * both what the app writes back and what it shows. id stores a record and returns its id, and me
 * finds the seeded user. pick opens a selector by its label and chooses an option.
 */
package art.abior.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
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
import org.robolectric.shadows.ShadowToast

/** The Social tab (posts, their draft, poll votes) and the blog (reactions, comments, subscriptions). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class SocialBlogTest {
    @get:Rule val app = AbiorAppRule()

    private fun id(coll: String, vararg fields: Pair<String, Any?>) = Backend.add(coll, obj(*fields)).get("id").asString
    private fun me() = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString

    private fun pick(label: String, option: String) {
        app.waitFor(label)
        // The label text alone can match several nodes; requiring a click action selects the field
        // that opens the options.
        app.compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()
        app.waitFor(option).performClick()
    }

    @Test
    fun publicacionWithContextIsPublishedToTheFeedAndItsDraftSurvivesLeaving() {
        val entidad = id("entidades", "alias" to "Taller Norte")
        val emp = id("emprendimientos", "alias" to "Panadería Norte", "entidad" to entidad)
        app.waitFor("Social").performClick()
        app.compose.onNodeWithText("+").performClick()
        app.type("¿Qué quieres compartir?", "Horno nuevo")
        // With text typed but no context chosen yet, Publicar must stay disabled.
        app.compose.onNodeWithText("Publicar").assertIsNotEnabled()
        pick("Entidad", "Taller Norte")
        pick("Emprendimiento", "Panadería Norte")
        // Leaving the composer and opening it again must bring back the typed text and the chosen
        // emprendimiento, which the two waits below check.
        app.compose.onNodeWithContentDescription("Atras").performClick()
        app.waitForGone("Nueva publicación")
        app.compose.onNodeWithText("+").performClick()
        app.waitFor("Horno nuevo")
        app.waitFor("Panadería Norte")
        app.compose.onNodeWithText("Publicar").performScrollTo().performClick()
        app.until { Backend.records("social/publicaciones").any { it.get("text")?.asString == "Horno nuevo" } }
        val post = Backend.records("social/publicaciones").single { it.get("text")?.asString == "Horno nuevo" }
        // The post has to be linked to the chosen emprendimiento and published as public.
        assertEquals(emp, post.get("emprendimiento").asString)
        assertEquals("public", post.get("visibility").asString)
        app.waitForGone("Nueva publicación")
        app.waitFor("Horno nuevo")
    }

    @Test
    fun pollOfTheFeedCountsTheVote() {
        // The poll starts with an empty votos object, so one vote for Tortilla shows as a single
        // vote and as that option's whole share.
        val poll = obj("id" to "enc-1", "pregunta" to "¿Pan o tortilla?", "allow_multiple" to false, "votos" to obj(),
            "opciones" to listOf(obj("id" to "op-pan", "text" to "Pan", "position" to 0), obj("id" to "op-tor", "text" to "Tortilla", "position" to 1)))
        Backend.add("social/publicaciones", obj("text" to "Sondeo", "autor_nombre" to "Demo", "encuesta" to poll))
        app.waitFor("Social").performClick()
        app.waitFor("Tortilla").performClick()
        app.waitFor("1 voto")
        app.waitFor("100% · 1")
    }

    @Test
    fun articuloOfTheFeedIsLikedAndCommented() {
        val blog = id("blog/blogs", "alias" to "Diario del taller")
        val art = id("blog/articulos", "blog" to blog, "title" to "Masa madre", "status" to "publicado", "contenido_html" to "<p>Hola</p>",
            "subtitle" to "", "excerpt" to "")
        id("social/publicaciones", "articulo" to art)
        app.waitFor("Social").performClick()
        app.waitFor("Masa madre").performClick()
        // A clickable node reading "0" is taken as the reaction button; once the like is stored, a
        // clickable node reading "1" is expected instead.
        val reaccion = hasText("0") and hasClickAction()
        app.until { app.compose.onAllNodes(reaccion).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(reaccion).onFirst().performClick()
        // Waits for the stored reaction before checking the count shown, which may update only
        // after the save.
        app.until { Backend.records("blog/reacciones").any { it.get("articulo").asString == art && it.get("tipo").asString == "like" } }
        app.until { app.compose.onAllNodes(hasText("1") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        app.type("Comparte tu opinion...", "Muy útil")
        app.compose.onNodeWithContentDescription("Enviar comentario").performClick()
        app.until { Backend.records("blog/comentarios").any { it.get("articulo").asString == art && it.get("contenido").asString == "Muy útil" } }
        // Only the start of the toast is checked, so any text after "Comentario enviado" is
        // allowed.
        app.until { ShadowToast.getTextOfLatestToast()?.startsWith("Comentario enviado") == true }
    }

    @Test
    fun blogSubscriptionIsListedAndTurnedOff() {
        val blog = id("blog/blogs", "alias" to "Bitácora verde")
        // Both notice channels are on, which the list is expected to show as "push · correo".
        id("blog/suscripciones", "blog" to blog, "user" to me(), "push_enabled" to true, "email_enabled" to true)
        app.scanQr("abior://blog_suscripciones/mias")
        app.waitFor("Bitácora verde")
        app.waitFor("push · correo")
        app.compose.onNodeWithContentDescription("Desactivar avisos").performClick()
        // Turning off notices has to remove the subscription record itself, after which the
        // empty-list message appears.
        app.until { Backend.records("blog/suscripciones").none { it.get("blog").asString == blog } }
        app.waitFor("No sigues ningún blog.")
    }
}
