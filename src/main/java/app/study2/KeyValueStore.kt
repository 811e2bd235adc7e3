package app.study2

import android.content.Context
import app.study.DateRecord

/**
 * Study values kept in shared preferences named after the store and its version. Every write is
 * stored at once; the methods are synchronized because answers are recorded from background
 * threads.
 */
class KeyValueStore(name: String, version: Int, ctx: Context) {
    /**
     * A new version opens a different preferences file, so values stored under an older version
     * are not read.
     */
    private val prefs = ctx.getSharedPreferences("$name-v$version", Context.MODE_PRIVATE)

    /**
     * A missing key reads as null, not as 0.
     */
    @Synchronized
    fun readFloat(key: String): Float? = if (prefs.contains(key)) prefs.getFloat(key, 0f) else null

    @Synchronized
    fun writeFloat(key: String, value: Float?) {
        // Writing null removes the key.
        if (value == null) remove(key) else prefs.edit().putFloat(key, value).commit()
    }

    @Synchronized
    fun readInt(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null

    @Synchronized
    fun writeInt(key: String, value: Int) {
        // commit writes synchronously before returning.
        prefs.edit().putInt(key, value).commit()
    }

    /**
     * Adds to the stored count (0 when missing), capped at max when one is given.
     */
    @Synchronized
    fun writeCount(key: String, add: Int, max: Int?) {
        // With a stored 9, add 3 and max 10, the stored count becomes 10.
        val sum = (readInt(key) ?: 0) + add
        writeInt(key, if (max != null && sum > max) max else sum)
    }

    @Synchronized
    fun readDate(key: String): DateRecord? = if (prefs.contains(key)) DateRecord(prefs.getLong(key, 0L)) else null

    @Synchronized
    fun writeDate(key: String, value: DateRecord?) {
        if (value == null) remove(key) else prefs.edit().putLong(key, value.millis).commit()
    }

    @Synchronized
    fun writeString(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    @Synchronized
    fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }
}
