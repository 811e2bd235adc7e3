package unyt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.ja_free.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Shared steps of the unyt and edit tests: real launcher Intents, waiting for background work, reading views. */
object Screens {
    val ctx get() = RuntimeEnvironment.getApplication()

    /** The Intent a launcher of the app starts from a host activity. */
    fun launched(launch: (Activity) -> Unit): Intent {
        // The host is a real, set-up Activity, so launch gets a genuine context. The Intent it
        // starts is only recorded by the shadow, never run.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        // This takes the first Intent the host started and removes it from the shadow's queue.
        return shadowOf(host).nextStartedActivity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds; the app's own threads (loading, stats) report back through it. */
    fun waitFor(done: () -> Boolean) {
        // The limit is 20 s of wall-clock time, not looper time, because loading and stats run on
        // the app's own threads.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Idling 100 ms of main-looper time runs what those threads have posted. The short
            // real sleep then gives them time to post more.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    fun buildUnyt(intent: Intent): UnytActivity = Robolectric.buildActivity(UnytActivity::class.java, intent).setup().get()

    /** UnytActivity as UnytActivity.launch starts it, once loading is READY. */
    fun openUnyt(id: String): UnytActivity = buildUnyt(launched { UnytActivity.launch(it, id) }).also { a ->
        waitFor { a.findViewById<View>(R.id.fab).isEnabled }
        a.window.decorView.apply {
            // Exact 1080×4000 specs give lists room to lay out every row, so tests can read rows
            // through getChildAt.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
    }

    /**
     * Texts come depth-first in view-tree order, and only TextViews contribute.
     */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first TextView, depth-first, whose text equals text exactly, or null if none
     * does.
     */
    fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /**
     * Throws if no fragment has this tag or its dialog has not been created yet.
     */
    fun dialogView(a: FragmentActivity, tag: String): View =
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
}
