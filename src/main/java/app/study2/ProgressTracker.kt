package app.study2

import android.content.Context
import android.text.format.DateUtils
import app.study.DateRecord
import java.util.UUID

/**
 * Counts the study changes reported since the last reset and hands out unique names for new
 * unyts and words.
 */
class ProgressTracker(ctx: Context) {
    private val store = KeyValueStore("tracker", 1, ctx)
    /**
     * The count is persisted only by save; report alone changes it just in memory.
     */
    private var changes = store.readInt(KEY_CHANGES) ?: 0

    fun name(): String = UUID.randomUUID().toString()

    @Synchronized
    fun report(reason: StudyManager.UpdateReason) {
        changes++
    }

    /**
     * 1 for a record made now, falling by half for every day of its age.
     */
    fun recordScore(record: DateRecord): Float {
        // A future date counts as age 0; a record 2 days old scores 0.25.
        val days = (System.currentTimeMillis() - record.millis).coerceAtLeast(0L) / DateUtils.DAY_IN_MILLIS.toFloat()
        return Math.pow(0.5, days.toDouble()).toFloat()
    }

    @Synchronized
    fun reset() {
        changes = 0
        store.remove(KEY_CHANGES)
    }

    @Synchronized
    fun save() {
        store.writeInt(KEY_CHANGES, changes)
    }

    companion object {
        private const val KEY_CHANGES = "changes"
    }
}
