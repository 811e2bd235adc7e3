package boot

import android.app.Activity
import android.os.Looper

object MainThreadCheck {
    /**
     * Throws if called off the main thread; the message names the activity that called.
     */
    fun assertMainThread(activity: Activity) {
        // A thread with no looper gets null here, so it fails the check as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("${activity.javaClass.simpleName} must run on the main thread")
        }
    }
}
