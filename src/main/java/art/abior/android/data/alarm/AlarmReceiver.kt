/*
 * Turns a fired alarm into a high-priority notification whose full-screen intent opens
 * AlarmActivity with the same extras, then drops the recordatorio from RecordatorioStore in the
 * background. The companion's intent() builds the broadcast that AlarmScheduler arms, so its extra
 * keys are the contract between scheduling, this receiver and AlarmActivity.
 */
package art.abior.android.data.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import art.abior.android.R
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.data.local.RecordatorioStore
import art.abior.android.ui.alarma.AlarmActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Recibe la alarma exacta de AlarmScheduler: abre AlarmActivity a pantalla completa (tambien sobre
 * la pantalla bloqueada) y saca el recordatorio de las alarmas pendientes.
 */
class AlarmReceiver : BroadcastReceiver() {

    companion object {
        const val CHANNEL_ALARM_ID = "abior_alarmas"
        const val EXTRA_REC_ID = "recordatorio_id"
        const val EXTRA_ALIAS = "alias"
        const val EXTRA_DESC = "desc"

        fun intent(context: Context, rec: RecordatorioAlarma): Intent =
            Intent(context, AlarmReceiver::class.java)
                .putExtra(EXTRA_REC_ID, rec.id)
                .putExtra(EXTRA_ALIAS, rec.alias)
                .putExtra(EXTRA_DESC, rec.desc)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Without an id there is nothing to show or remove, so the broadcast is ignored.
        val recId = intent.getStringExtra(EXTRA_REC_ID) ?: return
        val alias = intent.getStringExtra(EXTRA_ALIAS).orEmpty()
        val desc = intent.getStringExtra(EXTRA_DESC).orEmpty()

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android 8 and later the channel must exist before notify is called; creating one
        // whose id already exists does not add a second channel.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ALARM_ID, "Alarmas", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Recordatorios con nivel alarma."
            }
        )
        // recId.hashCode() gives each recordatorio its own PendingIntent and, at the notify call
        // below, its own notification id, so a second alarm for the same id updates both instead
        // of stacking. putExtras copies id, alias and desc over to AlarmActivity.
        val activity = PendingIntent.getActivity(
            context, recId.hashCode(),
            Intent(context, AlarmActivity::class.java)
                .putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notif = NotificationCompat.Builder(context, CHANNEL_ALARM_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(alias.ifBlank { "Alarma" })
            .setContentText(desc)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setFullScreenIntent(activity, true)
            .setContentIntent(activity)
            .setAutoCancel(true)
            .build()
        nm.notify(recId.hashCode(), notif)

        // goAsync keeps the broadcast alive after onReceive returns; finally calls finish even
        // when remove throws, which ends that extension.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try { RecordatorioStore(context).remove(recId) } finally { pending.finish() }
        }
    }
}
