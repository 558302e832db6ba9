/*
 * Wraps AlarmManager for recordatorio alarms. schedule first checks the exact-alarm grant, then
 * arms an RTC_WAKEUP alarm that carries the broadcast built by AlarmReceiver.intent. A
 * PermissionRequired result pairs with requestExactAlarmPermissionIntent, which opens the settings
 * page where that grant is given.
 */
package art.abior.android.data.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.data.local.parseIsoToMillis

/**
 * Programa alarmas exactas de recordatorios con AlarmManager; al sonar, AlarmReceiver muestra la
 * alarma a pantalla completa.
 */
class AlarmScheduler(private val context: Context) {

    sealed class ScheduleResult {
        object Scheduled : ScheduleResult()
        /** Android 12+ sin el permiso de alarmas exactas: no se programo nada. */
        object PermissionRequired : ScheduleResult()
    }

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * A time that cannot be parsed reads as 0 and, like a past time, fires right away. The same
     * recordatorio id replaces its earlier alarm.
     */
    fun schedule(rec: RecordatorioAlarma): ScheduleResult {
        // canScheduleExactAlarms exists only from Android 12 (API 31); earlier versions need no
        // user grant, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            return ScheduleResult.PermissionRequired
        }
        // RTC_WAKEUP reads the time as wall-clock epoch millis and wakes the device;
        // AllowWhileIdle lets the alarm fire during Doze.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            parseIsoToMillis(rec.fechaHoraIso),
            pendingIntent(rec.id, AlarmReceiver.intent(context, rec)),
        )
        return ScheduleResult.Scheduled
    }

    /** Pantalla del sistema donde se concede SCHEDULE_EXACT_ALARM; null antes de Android 12. */
    fun requestExactAlarmPermissionIntent(): Intent? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The package: URI opens the settings entry of this app rather than the general list.
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
        } else {
            null
        }

    /**
     * For the same id, both the request code and the target component match, so AlarmManager sees
     * the same PendingIntent and replaces the old alarm. FLAG_UPDATE_CURRENT refreshes the alias
     * and desc extras.
     */
    private fun pendingIntent(recId: String, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(
            context, recId.hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
}
