/*
 * Tests the Welcome and Topic screens end to end under Robolectric, with real Intents passed from
 * one screen to the next. openTopic builds WelcomeActivity, checks the text of its progress ring
 * and the topic rows, taps a topic and starts TopicActivity from the Intent that the tap fired.
 * Rows of a RecyclerView exist only after a measure and layout pass, so rows does one each time
 * before reading children. The long-press dialog and the stats changes it triggers are checked by
 * polling the unit row's badge, since the new value appears only after the main looper has run
 * again.
 */
package topic

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.course.VocabStore
import app.graphics.TopicImageAnimator
import app.study2.StudyManager
import app.ui.ring.RingProgressDrawable
import ch.jalvoria.goigoi.activity.edit_unyt.EditUnytActivity
import ch.jalvoria.goigoi.activity.import_export.ImportExportActivity
import ch.jalvoria.goigoi.activity.topic.TopicActivity
import ch.jalvoria.goigoi.activity.unyt.UnytActivity
import ch.jalvoria.goigoi.activity.welcome.WelcomeActivity
import ch.jalvoria.goigoi.ja_free.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState

/** The Welcome screen opens a topic; the Topic screen lists and opens its unyts. */
@RunWith(RobolectricTestRunner::class)
class TopicScreensTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    @Before
    fun reset() = AppState.reset()

    /**
     * The main looper is idled first so that posted updates reach the adapter; the fixed width and
     * the given height decide how many rows are laid out.
     */
    private fun rows(list: RecyclerView, height: Int = 4000): List<View> {
        idle()
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(height, EXACTLY))
        list.layout(0, 0, 1080, height)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Gives null when the view is missing or not VISIBLE, so the row tables below tell hidden
     * fields apart from empty text ("").
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun started(a: android.app.Activity, cls: Class<*>) =
        shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /** Opens Welcome, checks its ring and rows, and starts TopicActivity with the Intent a tap on the row starts. */
    private fun openTopic(row: Int, ring: String = "0%"): Pair<TopicActivity, RecyclerView> {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, Intent(ctx, WelcomeActivity::class.java)).setup().get()
        val drawable = welcome.findViewById<ImageView>(R.id.progress_ring).drawable
        // The ring's centre text is a private field of the drawable and is read through
        // reflection.
        assertEquals(ring, RingProgressDrawable::class.java.getDeclaredField("centreText").apply { isAccessible = true }.get(drawable))
        val topics = rows(welcome.findViewById(R.id.topics_list))
        assertEquals(listOf("Your own", "Basics"), topics.map { it.text(R.id.primary_text) })
        topics[row].performClick()
        val a = Robolectric.buildActivity(TopicActivity::class.java, started(welcome, TopicActivity::class.java)).setup().get()
        return a to a.findViewById(R.id.unyts_list)
    }

    @Test
    fun welcomeRingAndBasicsTopic() {
        val vocab = VocabStore.getOrCreate(ctx)
        val unit = vocab.findUnit("basics-1")!!
        vocab.loadUnitIfNecessary(unit, ctx)
        val sm = StudyManager.getInstance(ctx)
        // Five correct flip-through answers for every word of basics-1 are expected to read as 50%
        // on the ring and as a 100% badge on that unit's row.
        unit.snapshotWords().forEach { w -> repeat(5) { sm.markFlipThruCorrect(w, unit) } }
        val (a, list) = openTopic(1, "50%")
        assertTrue(a.findViewById<ImageView>(R.id.topic_image).drawable is TopicImageAnimator)

        val r = rows(list)
        val ids = listOf(R.id.title, R.id.notice, R.id.link_btn, R.id.primary_text, R.id.secondary_text, R.id.badge)
        // Row 0 is the topic header, with an empty title and the link button; each unit row shows
        // its names and a percentage badge.
        assertEquals(listOf(
            listOf("", null, "Everyday JLPT N5 words", null, null, null),
            listOf(null, null, null, "Food and drink", "食べ物と飲み物", "100%"),
            listOf(null, null, null, "School and daily life", "学校と毎日", "0%"),
        ), r.map { v -> ids.map { v.text(it) } })
        r[2].performClick()
        assertEquals("basics-2", started(a, UnytActivity::class.java).getStringExtra("ch.jalvoria.goigoi.ja_free.unytId"))
        r[0].findViewById<View>(R.id.link_btn).performClick()
        assertEquals("https://www.jlpt.jp/e/", shadowOf(a).nextStartedActivity.dataString)

        val image = a.findViewById<View>(R.id.topic_image)
        // Laying out again at a height of 250 lets the list scroll, and scrolling by 100 must move
        // the topic image up.
        rows(list, 250)
        list.scrollBy(0, 100)
        assertTrue(image.translationY < 0f)
        r[0].findViewById<View>(R.id.back_btn).performClick()
        assertTrue(a.isFinishing)
    }

    /**
     * Long-presses a row, clicks the dialog item whose text matches label, and returns the texts
     * of all items. The first child of the item group is skipped, and every other item must show a
     * visible primary text or the !! throws.
     */
    private fun action(a: TopicActivity, row: View, label: Int): List<String> {
        assertTrue(row.performLongClick())
        idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("UnytCtxDlgFragment") as DialogFragment
        val items = (dialog.requireView() as ViewGroup).getChildAt(0) as ViewGroup
        val views = (1 until items.childCount).map { items.getChildAt(it) }
        views.first { it.text(R.id.primary_text) == a.getString(label) }.performClick()
        return views.map { it.text(R.id.primary_text)!! }
    }

    /**
     * Polls for up to 10 seconds; each round calls rows, which idles the main looper so that
     * results posted from other threads are applied.
     */
    private fun waitForBadge(list: RecyclerView, badge: String) {
        val end = System.currentTimeMillis() + 10_000
        while (rows(list)[1].text(R.id.badge) != badge) {
            assertTrue("badge $badge", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun contextDialogChangesStats() {
        val (a, list) = openTopic(1)
        // A built-in unit's dialog offers neither delete nor edit.
        val labels = action(a, rows(list)[1], R.string.fake_good_stats)
        assertFalse(labels.contains(a.getString(R.string.delete)) || labels.contains(a.getString(R.string.edit)))
        waitForBadge(list, "100%")
        val unit = VocabStore.getOrCreate(ctx).findUnit("basics-1")!!
        val sm = StudyManager.getInstance(ctx)
        // The fake stats give each of the ten words eight answers; resetting them brings every
        // count back to 0.
        assertEquals(List(10) { 8 }, unit.snapshotWords().map { sm.getTotalAnswers(it) })

        action(a, rows(list)[1], R.string.reset_stats)
        waitForBadge(list, "0%")
        assertEquals(List(10) { 0 }, unit.snapshotWords().map { sm.getTotalAnswers(it) })
    }

    @Test
    fun ownTopicCreatesDeletesAndImports() {
        val vocab = VocabStore.getOrCreate(ctx)
        // The custom unit is added before Welcome opens, so it is listed under the own topic.
        vocab.addUnit(vocab.defaultTopic, "u-1", VocabStore.UnitKind.CUSTOM).names.setEn("Mine")
        val (a, list) = openTopic(0)
        var r = rows(list)
        // Rows are the header, the custom unit and a last row with neither title nor primary text,
        // whose raised button starts the editor for a new unit.
        assertEquals(listOf("Your own", "Mine", null), r.map { it.text(R.id.title) ?: it.text(R.id.primary_text) })
        r[2].findViewById<View>(R.id.raised_btn).performClick()
        assertEquals("ja", started(a, EditUnytActivity::class.java).getStringExtra("ch.example.goigoi.ja_free.studyLang"))
        r[0].findViewById<View>(R.id.import_export_btn).performClick()
        started(a, ImportExportActivity::class.java)

        action(a, r[1], R.string.edit)
        assertEquals("u-1", started(a, EditUnytActivity::class.java).getStringExtra("ch.example.goigoi.ja_free.unytId"))
        // Deleting leaves two rows and removes the unit from the store.
        action(a, r[1], R.string.delete)
        r = rows(list)
        assertEquals(2, r.size)
        assertEquals(null, vocab.findUnit("u-1"))
    }
}
