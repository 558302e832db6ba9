/*
 * Each run merges fresh alarm-level recordatorios into RecordatorioStore and then arms every
 * stored future one. Alarms kept from earlier runs are therefore armed again along with the new
 * ones.
 */
package art.abior.android.data.alarm

import android.content.Context
import art.abior.android.data.api.ApiClient
import art.abior.android.data.local.RecordatorioAlarma
import art.abior.android.data.local.RecordatorioStore

/**
 * Trae del backend los proximos recordatorios con nivel alarma, los guarda como alarmas
 * pendientes y vuelve a programar todas las que siguen en el futuro.
 */
object AlarmSync {

    suspend fun syncFromBackend(context: Context) {
        val store = RecordatorioStore(context)
        // A failed request keeps the stored alarms; they are still rescheduled below.
        runCatching { ApiClient.api.getMisRecordatoriosProximos(incluirPasadas = false) }
            .getOrNull()?.takeIf { it.isSuccessful }?.body().orEmpty()
            .filter { it.nivel == "alarma" && it.activo && !it.disparado }
            .forEach { store.enqueue(RecordatorioAlarma(it.id, it.alias, it.desc, it.fechaHora, it.nivel)) }
        val scheduler = AlarmScheduler(context)
        // The result of schedule is not read: without the exact-alarm grant, every call returns
        // PermissionRequired and no alarm is set.
        store.allFuture().forEach { scheduler.schedule(it) }
    }
}
