/*
 * Checks the app's start end to end under Robolectric. The test drives SplashActivity until it
 * starts an activity, asserts that it is the welcome screen and that no second start follows, then
 * builds WelcomeActivity from that same intent. It then lays out the topics list and reads each
 * row's primary text. waitForStart polls the main looper with a real-time deadline, because the
 * load finishes on other threads.
 */
package ch.jalvoria.goigoi

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.jalvoria.goigoi.activity.splash.SplashActivity
import ch.jalvoria.goigoi.activity.welcome.WelcomeActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState

/**
 * The app's start, as the README's start command runs it: the launcher loads the shipped vocabulary
 * and opens the welcome screen, whose rows are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Before
    fun reset() = AppState.reset()

    @Test
    fun splashOpensWelcomeWithTopicRows() {
        // Leaving and returning while loading runs starts no second load: one welcome screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().resume().get()
        // Takes the first started intent; Robolectric's nextStartedActivity removes it from the
        // queue.
        val started = waitForStart(splash)
        assertEquals(WelcomeActivity::class.java.name, started.component!!.className)
        // Two real seconds let any second load finish and post its start, so the null check below
        // would catch a duplicate welcome screen.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash).nextStartedActivity)

        // Built from the splash's own intent, so any extras it set reach the welcome screen.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = welcome.findViewById<RecyclerView>(R.id.topics_list)
        // A RecyclerView creates child rows only after measure and layout; a 1080 by 4000 pixel
        // frame gives room for many rows, and only rows that fit become children.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val rows = (0 until list.childCount).map { i ->
            list.getChildAt(i).findViewById<TextView>(R.id.primary_text)?.text.toString()
        }
        println("Welcome screen rows:")
        rows.forEach { println("  $it") }
        // The row list is the failure message, so a failed run shows what was found.
        assertTrue(rows.toString(), rows.any { it.contains("Basics") })
        assertTrue(rows.toString(), rows.any { it.contains("Your own") })
    }

    private fun waitForStart(splash: SplashActivity): android.content.Intent {
        // Gives up after 20 seconds of wall-clock time.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Runs the work posted to the main thread, such as the start of the next activity, on
            // each round.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(splash).nextStartedActivity?.let { return it }
            // The 50 ms pause lets the loading threads make progress between polls.
            Thread.sleep(50)
        }
        throw AssertionError("SplashActivity started no activity")
    }
}
