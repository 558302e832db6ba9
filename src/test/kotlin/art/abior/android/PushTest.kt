/*
 * Tests the notification service. startPushService creates the AbiorNotificationService that the
 * main screen asked to start, then waits for its "Conectado" status notification, which marks its
 * socket as open. The tests change data through the server's HTTP API or Backend records and read
 * what the service posts through Robolectric's NotificationManager, AlarmManager and main-looper
 * shadows. Intents taken from the posted notifications are handed by hand to MainActivity or
 * AlarmActivity. The last test checks the service start and stop that follow signing out and back
 * in.
 */
package art.abior.android

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import art.abior.android.data.realtime.AppRealtimeEvents
import art.abior.android.service.AbiorNotificationService
import art.abior.android.ui.alarma.AlarmActivity
import art.abior.stubs.obj
import java.time.OffsetDateTime
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The push service MainScreen starts once signed in: its socket on the stand-in carries the
 * changes the user should see, which it posts as system notifications; reminders of level
 * "alarma" ring full screen.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    // The last deep link is replayed to a new collector; a tapped notification's link from an earlier test would open here too.
    @get:Rule val app = AbiorAppRule { AppRealtimeEvents.deepLinkReceived.resetReplayCache() }

    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Id of the seeded user the rule signs in, looked up by SEED_EMAIL on each access.
     */
    private val me get() = Backend.records("users").first { it.get("email").asString == SEED_EMAIL }.get("id").asString

    /** Waits for [condition], running meanwhile what the service posts to the main looper. */
    private fun until(condition: () -> Boolean) = app.compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun notifications(): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Finds a posted notification by EXTRA_TITLE; returns null when none has that title.
     */
    private fun titled(title: String) = notifications().firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }

    /** Creates the service MainScreen started, as the system does, and waits until its socket is open. */
    private fun startPushService() {
        app.waitFor("Favoritos")
        // Robolectric records a service start instead of running it, so the intent is taken from
        // the shadow and the service is built and created by hand. nextStartedService consumes the
        // recorded start.
        val intent = shadowOf(context).nextStartedService
        assertEquals(AbiorNotificationService::class.java.name, intent.component!!.className)
        Robolectric.buildService(AbiorNotificationService::class.java, intent).create()
        until { notifications().any { it.extras.getString(Notification.EXTRA_TEXT)?.startsWith("Conectado") == true } }
    }

    @Test
    fun statusChangeByAnotherMemberIsNotifiedAndItsTapOpensTheTarea() {
        val tarea = Backend.add("desar/tareas", obj("alias" to "Pintar la fachada", "status" to "pendiente", "asignado_a" to me))
        startPushService()
        // Another user changes the tarea's status through the API.
        val token = synchronized(Backend.server.lock) {
            // A fresh user per run, thanks to the random email, so the change comes from someone
            // other than the assignee. Its access token authorises the PATCH below.
            val other = Backend.server.auth.newUser("otra-${UUID.randomUUID()}@abior.test", "Otra#Clave-1234", "Olga", "Otra")
            Backend.server.auth.issue(other.get("id").asString).get("access").asString
        }
        // The server's base URL comes from the abior.api.base system property.
        val base = System.getProperty("abior.api.base")
        OkHttpClient().newCall(
            Request.Builder().url("$base/api/desar/tareas/${tarea.get("id").asString}/")
                .patch("""{"status": "hecha"}""".toRequestBody("application/json".toMediaType()))
                .header("Authorization", "Bearer $token").build()
        ).execute().close()
        until { titled("Pintar la fachada") != null }
        // A tap on the notification hands its link to the running MainActivity.
        val tap = shadowOf(titled("Pintar la fachada")!!.contentIntent).savedIntent
        // callActivityOnNewIntent delivers the notification's saved intent to the running
        // activity's onNewIntent.
        app.compose.activityRule.scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        app.waitFor("Pintar la fachada")
    }

    @Test
    fun alarmReminderRingsFullScreenAndSnoozes() {
        // Exact alarms are allowed so the reminder can be scheduled as one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        startPushService()
        Backend.add("utils/recordatorios", obj("alias" to "Tomar la medicina", "desc" to "Dos pastillas", "nivel" to "alarma",
            "usuario" to me, "activo" to true, "fecha_hora" to OffsetDateTime.now().plusSeconds(1).toString()))
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        until { alarms.scheduledAlarms.isNotEmpty() }
        // The exact alarm goes off: AlarmReceiver posts the notification that opens AlarmActivity full screen.
        alarms.fireAlarm(alarms.scheduledAlarms.first())
        until { titled("Tomar la medicina")?.fullScreenIntent != null }
        val ring = shadowOf(titled("Tomar la medicina")!!.fullScreenIntent).savedIntent
        // AlarmActivity is built from the notification's full-screen intent, as the system would
        // launch it.
        val alarm = Robolectric.buildActivity(AlarmActivity::class.java, ring).setup().get()
        app.waitFor("Dos pastillas")
        app.compose.onNode(hasText("+5 min") and hasClickAction()).performClick()
        assertTrue(alarm.isFinishing)
        val snoozed = alarms.scheduledAlarms.single().triggerAtMs - java.time.Instant.now().toEpochMilli()
        // "+5 min" finishes the activity and leaves a single alarm. Its remaining time must fall
        // between 4 and 5 minutes, which allows for the time that passed since the click.
        assertTrue(snoozed in 4 * 60_000L..5 * 60_000L)
    }

    @Test
    fun signingOutStopsTheServiceAndSigningInAgainStartsIt() {
        val service = AbiorNotificationService::class.java.name
        app.waitFor("Favoritos")
        // Reaching the main screen signed in starts the service once.
        assertEquals(service, shadowOf(context).nextStartedService.component!!.className)
        app.openDrawer()
        app.compose.onNodeWithText("Mi cuenta").performScrollTo().performClick()
        app.tap("Cerrar sesion")
        app.waitFor("Entrar")
        // Signing out stops the same service.
        assertEquals(service, shadowOf(context).nextStoppedService.component!!.className)
        app.type("Correo electrónico", SEED_EMAIL)
        app.type("Contraseña", SEED_PASSWORD)
        app.tap("Entrar")
        app.waitFor("Favoritos")
        // The new start may come after Favoritos shows, so nextStartedService is polled until it
        // yields the service again.
        app.until { shadowOf(context).nextStartedService?.component?.className == service }
    }
}
