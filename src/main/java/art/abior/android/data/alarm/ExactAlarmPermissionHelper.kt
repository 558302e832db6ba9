/*
 * Shows a Compose dialog explaining that exact alarms need a system permission, and can send the
 * user to the matching settings screen. Confirming calls openExactAlarmSettings and then
 * onDismiss, while "Ahora no" only calls onDismiss. openExactAlarmSettings asks the scheduler for
 * a settings Intent: if one exists it shows a hint Toast and launches it, otherwise it shows a
 * Toast saying the reminder will not ring as an alarm.
 */
package art.abior.android.data.alarm

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import art.abior.android.ui.theme.Abior

/**
 * Dialogo "Permiso para alarmas exactas" + apertura de Settings cuando se
 * necesita.
 */
@Composable
fun ExactAlarmPermissionDialog(
    context: Context,
    scheduler: AlarmScheduler,
    onDismiss: () -> Unit,
) {
    // The dialog keeps no visibility state; the caller hides it through onDismiss, which also runs
    // on back press or an outside tap.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Abior.bgElevated,
        title = { Text("Permiso para alarmas exactas", color = Abior.textPrimary) },
        text = {
            Text(
                "Abior tiene recordatorios con la opcion \"alarma\" activa en una de tus " +
                    "pendientes. Para que sea capaz de sonar fuerte y a hora exacta en " +
                    "Android 12+, tienes que concederle el permiso de alarmas exactas. " +
                    "Te llevamos a Configuracion.",
                color = Abior.textSecondary,
            )
        },
        confirmButton = {
            TextButton(onClick = remember(context, scheduler, onDismiss) {
                {
                    // Settings are requested first, then onDismiss closes the dialog, so a single
                    // tap does both.
                    openExactAlarmSettings(context, scheduler)
                    onDismiss()
                }
            }) {
                Text("Ir a Configuracion", color = Abior.accentPrimary)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Ahora no", color = Abior.textTertiary)
            }
        },
    )
}

/**
 * Lanza la pantalla del sistema donde el usuario concede
 * `SCHEDULE_EXACT_ALARM`. Si no hay Intent avisamos con un Toast para que el
 * usuario sepa por que su recordatorio no sonara como alarma.
 */
fun openExactAlarmSettings(context: Context, scheduler: AlarmScheduler) {
    val intent = scheduler.requestExactAlarmPermissionIntent()
    if (intent != null) {
        // Plain assignment replaces any flags the Intent already had; NEW_TASK lets startActivity
        // work when context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        Toast.makeText(
            context,
            "Concede \"Alarmas y recordatorios\" en Configuracion para que la alarma suene.",
            Toast.LENGTH_LONG,
        ).show()
        // runCatching drops any exception from startActivity, so a missing settings screen does
        // not crash the app; the hint Toast has already been shown.
        runCatching { context.startActivity(intent) }
    } else {
        Toast.makeText(
            context,
            "El recordatorio quedo guardado pero no podra sonar como alarma.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
