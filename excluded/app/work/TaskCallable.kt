/*
 * Runs one of two background jobs picked by version: recording a heartbeat, or handing out the
 * next alarm id from the work database.
 */
package app.work

import androidx.work.impl.WorkDatabase
import java.util.concurrent.Callable
import scheduling.IdGenerator
import workmodel.PreferenceEntry

class TaskCallable(@JvmField val name: Any?, @JvmField val version: Int) : Callable<Any?> {

    override fun call(): Any? = when (version) {
        0 -> {
            val obj = name as HeartBeatController
            // Locks the controller so other code synchronized on it cannot run during the write.
            synchronized(obj) {
                obj.storageProvider.get().storeHeartBeat(System.currentTimeMillis(), obj.userAgentProvider.get().getUserAgent())
            }
            null
        }
        else -> {
            val workDatabase = (name as IdGenerator).database as WorkDatabase
            val stored = workDatabase.q().getLong("next_alarm_manager_id")
            // Returns the current id and stores the next one, so a stored 5 returns 5 and saves 6,
            // and no stored value returns 0 and saves 1.
            val currentId = stored?.toInt() ?: 0
            // The stored id wraps around to 0 after Int.MAX_VALUE
            val nextId = if (currentId == Int.MAX_VALUE) 0 else currentId + 1
            workDatabase.q().insert(PreferenceEntry("next_alarm_manager_id", nextId.toLong()))
            currentId
        }
    }
}
