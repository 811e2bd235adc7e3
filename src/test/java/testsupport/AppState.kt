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
            owner.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }
}
