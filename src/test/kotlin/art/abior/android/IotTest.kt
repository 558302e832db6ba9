/*
 * Drives the IoT screen reached from the drawer through three flows and checks each UI action
 * against the records the Backend holds. Two tests create a device through the creation dialog:
 * one picks a model and the other leaves it bare. The third test seeds a device with a sensor, an
 * actuator, a reading, an agente and its gafete directly in the Backend. It then walks that
 * device's Reglas and Permisos tabs. Every test starts with openIot and polls, through app.waitFor
 * or app.until, until the expected text or record appears.
 */
package art.abior.android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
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

/** The drawer's IoT: devices created from a model, their commands and audit, rules and the agentes authorised on them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h800dp")
class IotTest {
    @get:Rule val app = AbiorAppRule()

    /**
     * Id of the first seeded emprendimiento. The bare-device test expects a device created in the
     * UI to belong to it, and the third test attaches its seeded device, agente and gafete to it.
     */
    private val emprendimiento = Backend.records("emprendimientos").first().get("id").asString

    private fun openIot() {
        // The drawer entry is matched by content description and scrolled into view before the
        // click, because the test runs at a narrow, 320dp-wide configuration where it may lie
        // below the visible part of the drawer.
        app.openDrawer()
        app.compose.onNodeWithContentDescription("Ir a IoT").performScrollTo().performClick()
    }

    @Test
    fun deviceFromAModelTakesACommandListedInItsAudit() {
        openIot()
        app.compose.onNodeWithContentDescription("Crear dispositivo").performClick()
        app.type("Alias", "Termo cocina")
        app.waitFor("Termostato MQTT").performClick()
        app.tap("Guardar")
        // Waiting for this text before reading the Backend ensures the device row exists when
        // single runs. single throws on zero devices with this alias, or on two.
        app.waitFor("Relé calentador")
        val disp = Backend.records("desar/dispositivos").single { it.get("alias").asString == "Termo cocina" }
        // The new device stores the id of its model. The test takes the first desar/disp-modelos
        // record to be the one listed as "Termostato MQTT".
        assertEquals(Backend.records("desar/disp-modelos").first().get("id").asString, disp.get("modelo").asString)

        app.compose.onNodeWithText("Encender").performClick()
        // The command is first found in the Backend's command log by device id. Only then are the
        // row's "· on" state and the audit line "on · encolado" awaited in the UI.
        app.until { Backend.records("desar/log-comandos-iot").any { it.get("dispositivo").asString == disp.get("id").asString } }
        app.waitFor("Relé calentador · on")
        app.compose.onNodeWithText("Auditoría").performClick()
        app.waitFor("on · encolado")
    }

    @Test
    fun deviceWithoutAModelIsRegisteredBare() {
        openIot()
        app.compose.onNodeWithContentDescription("Crear dispositivo").performClick()
        app.type("Alias", "Bomba patio")
        // "Sin modelo" is only waited for, never clicked: the test relies on it being the dialog's
        // preselected choice, so Guardar registers the device with no model.
        app.waitFor("Sin modelo")
        app.tap("Guardar")
        app.waitFor("offline · mqtt_native")
        val disp = Backend.records("desar/dispositivos").single { it.get("alias").asString == "Bomba patio" }
        assertEquals(emprendimiento, disp.get("emprendimiento").asString)
        // A device saved without a model gets no sensors, so no desar/sensores record may point to
        // its id.
        assertEquals(0, Backend.records("desar/sensores").count { it.get("dispositivo").asString == disp.get("id").asString })
    }

    @Test
    fun deviceWithoutDriverIsListedAndARuleCreatedAndTestedAndAnAgenteAuthorised() {
        // Seeded directly, with no modelo field. The sensor, actuator and reading below hang off
        // this device by its id.
        val disp = Backend.add("desar/dispositivos", obj("alias" to "Caldera", "emprendimiento" to emprendimiento)).get("id").asString
        val sensor = Backend.add("desar/sensores", obj("name" to "Presión", "code" to "p", "dispositivo" to disp)).get("id").asString
        Backend.add("desar/actuadores", obj("name" to "Válvula", "code" to "v", "dispositivo" to disp, "tipo" to "on_off"))
        // The single reading, valor 25.0, is what the rule created below is tested against.
        Backend.add("desar/lecturas", obj("sensor" to sensor, "valor" to 25.0, "timestamp" to "2026-01-01T10:00:00Z"))
        val agente = Backend.add("desar/agentes", obj("alias" to "Agente Planta", "emprendimiento" to emprendimiento)).get("id").asString
        // The gafete ties the agente to the first user with rol member. The authorisation made
        // later in the UI is looked up by this gafete's id.
        val gafete = Backend.add("perms/gafetes", obj("agente" to agente, "rol" to "member", "activo" to true, "emprendimiento" to emprendimiento,
            "user" to Backend.records("users").first().get("id").asString)).get("id").asString

        openIot()
        // The row is matched by text and click action together, so non-clickable text "Caldera"
        // elsewhere is not picked. The until loop waits for the list to load before the first
        // match is clicked.
        val row = hasText("Caldera") and hasClickAction()
        app.until { app.compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onAllNodes(row).onFirst().performClick()
        app.waitFor("offline · mqtt_native")

        app.compose.onNodeWithText("Reglas").performClick()
        app.waitFor("Nueva regla").performClick()
        app.type("Alias", "Alta presión")
        // The umbral is stored as umbral_min, as the Backend check below shows. With the reading
        // at 25.0 and a minimum of 20, Probar reports cumple=true and dispararia=true.
        app.type("Umbral", "20")
        // The dialog's "Crear" is enabled once the device's sensors and actuators are loaded.
        app.until { app.compose.onAllNodesWithText("Crear").fetchSemanticsNodes().last().config.contains(SemanticsProperties.Disabled).not() }
        // The last "Crear" node is the same one the loop above waited on to lose its Disabled
        // property.
        app.compose.onAllNodesWithText("Crear").onLast().performClick()
        app.until { Backend.records("desar/reglas").any { it.get("sensor").asString == sensor && it.get("umbral_min").asDouble == 20.0 } }
        app.waitFor("Probar").performClick()
        app.waitFor("valor=25.0, cumple=true, dispararia=true")

        app.compose.onNodeWithText("Permisos").performClick()
        app.waitFor("Agente Planta").performClick()
        // Autorizar is scrolled into view first. The new authorisation is found by gafete_agente
        // and is then shown as "Agente Planta · Control".
        app.compose.onNodeWithText("Autorizar").performScrollTo().performClick()
        app.until { Backend.records("desar/autorizaciones-agente").any { it.get("gafete_agente").asString == gafete } }
        app.waitFor("Agente Planta · Control")
    }
}
