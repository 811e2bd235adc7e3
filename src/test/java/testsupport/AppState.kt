package testsupport

import app.course.VocabStore
import app.study.Preferences
import app.study2.StudyManager
import course.KanjiIndex
import kotlin.reflect.KClass

/**
 * Robolectric keeps static state between tests of one class loader: the app's singletons are
 * dropped before each test so that every test starts from a fresh store.
 */
object AppState {
    fun reset() {
        for (owner in listOf<KClass<*>>(VocabStore::class, StudyManager::class, Preferences::class, KanjiIndex::class)) {
            // Each listed class must declare a static field named "instance", else
            // getDeclaredField throws; set(null, null) clears that static.
            owner.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // Material's snackbar queue is static too. A snackbar that an earlier test left current
        // holds the next one back until it is garbage collected, so the queue is dropped as well.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }
}
