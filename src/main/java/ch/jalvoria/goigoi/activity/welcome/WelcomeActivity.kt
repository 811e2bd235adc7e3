package ch.jalvoria.goigoi.activity.welcome

import android.animation.ValueAnimator
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.course.VocabStore
import app.study2.StudyManager
import app.ui.ring.RingProgressDrawable
import app.ui.ring.TopicsLayout
import app.util.ThemeResolver
import ch.jalvoria.goigoi.activity.topic.TopicActivity
import ch.jalvoria.goigoi.ja_free.R
import item.model.HeaderAdapter
import item.model.ListItem
import ui.viewholder.ItemActionListener
import kotlin.math.roundToInt

/**
 * Shows the overall study progress as a ring and one row per topic; a tap opens the topic.
 */
class WelcomeActivity: AppCompatActivity() {
    private lateinit var bindings: TopicsLayout
    private lateinit var vocab: VocabStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeResolver.applyTheme(this)
        setContentView(R.layout.welcome_activity)
        bindings = TopicsLayout(this)
        vocab = VocabStore.getOrCreate(applicationContext)
        setSupportActionBar(bindings.toolbar)

        val topicListener = object: ItemActionListener {
            override fun onItemClick(item: ListItem) {
                // Rows of other types are ignored.
                val row = item as? TopicRow ?: return
                TopicActivity.launch(this@WelcomeActivity, row.topic.id)
            }
        }

        // Topic rows are plain rows, so the adapter makes all the holders itself.
        val adapter = HeaderAdapter(topicListener, layoutInflater) { _, _ -> null }
        bindings.topicsList.adapter = adapter
        // The default topic ("own words") comes first in topics.
        adapter.setItems(vocab.topics.map { TopicRow(it) })
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume since study in another activity may have changed the progress.
        showProgress()
    }

    /**
     * The overall progress is the mean study progress of the builtin units.
     */
    private fun showProgress() {
        val studyMgr = StudyManager.getInstance(applicationContext)
        // Every unit of every topic is visited, custom ones included, before the filter keeps the
        // builtin ones.
        val units = vocab.topics.flatMap { it.cardIterator().asSequence().toList() }
            .filter { it.kind == VocabStore.UnitKind.BUILTIN }
        // average() of an empty list is NaN, hence the explicit 0 when there are no builtin units.
        val progress = if (units.isEmpty()) 0f else units.map { studyMgr.getStudyProgress(it) }.average().toFloat()
        // E.g. a progress of 0.456 is shown as "46%".
        val ring = RingProgressDrawable(this, progress, "${(progress * 100).roundToInt()}%")
        bindings.progressRing.setImageDrawable(ring)

        // The ring grows from scale 0 to 1 over one second, anew on each resume.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { ring.setScale(it.animatedValue as Float) }
        animator.duration = 1000
        animator.start()
    }
}
