/*
 * A full-screen alarm page: the activity reads the reminder id, alias and description from the
 * launching intent, asks to show over the lock screen and turn the screen on, then renders
 * AlarmScreen. The screen shows a clock that refreshes every 30 seconds, the alias, an optional
 * description, three fixed snooze buttons, a custom-snooze dialog and a dismiss button. Every
 * snooze path ends in the onSnooze callback. That callback builds a RecordatorioAlarma for now
 * plus the chosen minutes, hands it to AlarmScheduler and finishes the activity, while dismiss
 * only finishes it.
 */
package art.abior.android.ui.alarma

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessAlarm
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.alarm.AlarmReceiver
import art.abior.android.data.alarm.AlarmScheduler
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.ui.theme.Abior
import art.abior.android.ui.theme.AbiorTheme

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

/**
 * Shows a fired alarm full screen, over the lock screen too; snooze schedules it again that many
 * minutes from now.
 */
class AlarmActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWhenLocked(true)
        setTurnScreenOn(true)
        // A missing extra becomes an empty string, so neither the screen nor a snoozed
        // RecordatorioAlarma ever receives null.
        val recId = intent.getStringExtra(AlarmReceiver.EXTRA_REC_ID).orEmpty()
        val alias = intent.getStringExtra(AlarmReceiver.EXTRA_ALIAS).orEmpty()
        val desc = intent.getStringExtra(AlarmReceiver.EXTRA_DESC).orEmpty()
        setContent {
            AbiorTheme {
                // The snooze lambda reuses the same recId, alias and desc and stores the new time
                // as LocalDateTime text. For example, snoozing 10 minutes at 07:58 stores a time
                // starting "…T08:08". It calls finish() only after schedule returns.
                AlarmScreen(
                    recId = recId,
                    alias = alias,
                    desc = desc,
                    onSnooze = { minutos ->
                        val at = LocalDateTime.now().plusMinutes(minutos.toLong()).toString()
                        AlarmScheduler(this).schedule(RecordatorioAlarma(recId, alias, desc, at))
                        finish()
                    },
                    onDismiss = { finish() },
                )
            }
        }
    }
}

/**
 * Holds no reminder state of its own beyond the dialog flag and the clock, so every user action
 * leaves through onSnooze or onDismiss.
 */
@Composable
fun AlarmScreen(
    recId: String,
    alias: String,
    desc: String,
    onSnooze: (minutos: Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Survives recomposition; true makes the dialog below the Surface appear, and both dialog
    // exits set it back to false.
    var showCustomSnooze by remember { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxSize(), color = Abior.bgPrimary) {
        // SpaceBetween pins the three inner columns to the top, middle and bottom of the padded
        // screen.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // TOP
            Column(
                modifier = Modifier.padding(top = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Refresca la hora mostrada cada 30 segundos
                var now by remember { mutableStateOf(LocalDateTime.now()) }
                // Keyed on Unit, the effect starts once when the clock enters composition and is
                // cancelled when it leaves, so this endless loop ends with the screen. Each write
                // to now recomposes the time text, which can lag the real minute by up to 30
                // seconds.
                LaunchedEffect(Unit) {
                    while (true) {
                        now = LocalDateTime.now()
                        delay(30_000)
                    }
                }

                Icon(
                    Icons.Outlined.AccessAlarm,
                    null,
                    modifier = Modifier.size(56.dp),
                    tint = Abior.accentPrimary
                )
                Spacer(Modifier.height(12.dp))
                // HH gives a 24-hour clock, so 7:05 pm shows as 19:05.
                Text(
                    now.format(DateTimeFormatter.ofPattern("HH:mm")),
                    color = Abior.textPrimary,
                    fontSize = 72.sp,
                    fontWeight = FontWeight.Light
                )
                Text(
                    "ALARMA",
                    color = Abior.accentPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 4.sp
                )
            }

            // CENTER
            Column(
                modifier = Modifier.padding(vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    alias,
                    color = Abior.textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                // A description made only of whitespace counts as blank, so both the spacer and
                // the text are skipped.
                if (desc.isNotBlank()) {
                    Spacer(Modifier.height(12.dp))
                    Text(desc, color = Abior.textSecondary, fontSize = 16.sp, textAlign = TextAlign.Center)
                }
            }

            // BOTTOM
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button takes weight 1f, so the three split the row width equally after
                    // the two 8 dp gaps.
                    SnoozeButton("+5 min", Modifier.weight(1f)) { onSnooze(5) }
                    SnoozeButton("+10 min", Modifier.weight(1f)) { onSnooze(10) }
                    SnoozeButton("+30 min", Modifier.weight(1f)) { onSnooze(30) }
                }

                // Only opens the dialog; the snooze happens when the dialog is confirmed.
                OutlinedButton(
                    onClick = { showCustomSnooze = true },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, Abior.borderDefault)
                ) {
                    Text("Aplazar personalizado...", color = Abior.textPrimary, fontSize = 14.sp)
                }

                // Dismissing schedules nothing, so the alarm will not fire again from this screen.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Abior.accentPrimary,
                        contentColor = Abior.bgPrimary
                    )
                ) {
                    Text("Apagar alarma", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            }
        }
    }

    // On confirm the dialog flag is cleared before onSnooze runs, because the activity's onSnooze
    // finishes the activity.
    if (showCustomSnooze) {
        CustomSnoozeDialog(
            onDismissRequest = { showCustomSnooze = false },
            onConfirm = { mins ->
                showCustomSnooze = false
                onSnooze(mins)
            }
        )
    }
}

@Composable
private fun SnoozeButton(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier, such as the row weight, is kept and the 56 dp height is chained after
    // it.
    OutlinedButton(
        onClick = onClick, modifier = modifier.height(56.dp),
        shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, Abior.borderDefault)
    ) { Text(label, color = Abior.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
}

@Composable
private fun CustomSnoozeDialog(onDismissRequest: () -> Unit, onConfirm: (Int) -> Unit) {
    // Kept as text rather than Int so the field can be edited freely, including being cleared; it
    // starts at "15".
    var minutos by remember { mutableStateOf("15") }
    // Confirm turns an empty or unparseable entry into 15 and clamps any number to 1..1440. For
    // example, "" gives 15, "0" gives 1, "2000" gives 1440, and "99999999999" overflows
    // toIntOrNull and gives 15. The field's onValueChange keeps only digit characters, so a minus
    // sign or decimal point cannot be typed.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { TextButton(onClick = { onConfirm(minutos.toIntOrNull()?.coerceIn(1, 1440) ?: 15) }) { Text("Aplazar") } },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text("Cancelar") } },
        title = { Text("Minutos de aplazamiento") },
        text = {
            OutlinedTextField(
                value = minutos,
                onValueChange = { minutos = it.filter(Char::isDigit) },
                label = { Text("Minutos") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
    )
}
