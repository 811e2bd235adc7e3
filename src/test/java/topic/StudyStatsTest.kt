/*
 * Checks what StudyManager records per word and per unit, and that it survives dropping the
 * singletons and loading the store again. Each test starts from AppState.reset, loads the basics-1
 * unit and marks answers in the challenge, spelling and flip-through modes, then reads totals,
 * scores, strength, progress, rating and dates. The expected scores are worked out by hand in the
 * comments beside them.
 */
package topic

import app.course.VocabStore
import app.study2.StudyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppState

/** StudyManager keeps answers, scores, strength, unit progress and rating. */
@RunWith(RobolectricTestRunner::class)
class StudyStatsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = AppState.reset()

    /**
     * Each call fetches the unit again from the current store, so after a reset it comes from
     * freshly loaded state.
     */
    private fun basics1() = VocabStore.getOrCreate(ctx).let { v ->
        v.findUnit("basics-1")!!.also { v.loadUnitIfNecessary(it, ctx) }
    }

    @Test
    fun answersAndScoresSurviveRestart() {
        var unit = basics1()
        var sm = StudyManager.getInstance(ctx)
        val w = unit.snapshotWords()[0]
        repeat(3) { sm.markChallengeCorrect(w, unit) }
        sm.markChallengeWrong(w, unit)
        sm.markSpellingCorrect(w, unit)
        // challenge: (0.75 + 0 + .95 + .95^2 + .95^3) / (1 + 1 + .95 + .95^2 + .95^3); spelling 1
        val score = (4 * 0.73460f + 1f) / 5
        val progress = sm.getStudyProgress(unit)

        // Dropping the singletons and loading again shows that totals, score and progress are read
        // back from storage, not kept in memory.
        AppState.reset()
        unit = basics1()
        sm = StudyManager.getInstance(ctx)
        val again = unit.findWordById(w.id)!!
        assertEquals(5, sm.getTotalAnswers(again))
        assertEquals(score, sm.getWordScore(again), 1e-4f)
        assertEquals(progress, sm.getStudyProgress(unit), 0f)
        assertTrue(progress > 0f)
    }

    @Test
    fun strengthAndRatingRules() {
        val unit = basics1()
        val sm = StudyManager.getInstance(ctx)
        val words = unit.snapshotWords()
        val weak = words[0]
        assertEquals(0f, sm.getWordStrength(weak), 0f)
        assertEquals(0f, sm.getStudyProgress(unit), 0f)
        // Two wrong answers before eight correct ones still give full strength, but they pull the
        // word's score below 1.
        repeat(2) { sm.markFlipThruWrong(weak, unit) }
        for (w in words) repeat(8) { sm.markFlipThruCorrect(w, unit) }
        assertEquals(1f, sm.getWordStrength(weak), 0f)
        assertEquals(1f, sm.getStudyProgress(unit), 1e-6f)
        // (0.8 + 6.7316) / 7.7316: weak, yet the unit mean would reach 0.99 without the cap
        assertEquals(0.97414f, sm.getWordScore(weak), 1e-4f)
        // Compared with zero tolerance, so the rating must be exactly 0.97.
        assertEquals(0.97f, sm.getUnitRating(unit), 0f)
    }

    @Test
    fun latestDateWaitsForEveryModeAndScoresAreCachedOnRefresh() {
        val unit = basics1()
        val sm = StudyManager.getInstance(ctx)
        val w = unit.snapshotWords()[0]
        sm.markFlipThruCorrect(w, unit)
        // The sleeps make the three timestamps differ by at least a few milliseconds, so the
        // earliest can be told apart.
        Thread.sleep(5)
        sm.markChallengeWrong(w, unit)
        assertNull(sm.getLatestDate(unit)) // spelling has no date yet
        // Taken after the flip-through and challenge marks and before the spelling mark; a latest
        // date below it must come from one of the earlier marks.
        val before = System.currentTimeMillis()
        Thread.sleep(5)
        sm.markSpellingCorrect(w, unit)
        assertTrue(sm.getLatestDate(unit)!!.millis < before) // the earliest of the three: flip-through's

        val prefs = ctx.getSharedPreferences("unit-v5", 0)
        // Marking answers alone writes no cached progress keys; only refreshScores stores one per
        // unit.
        assertTrue(prefs.all.keys.none { it.endsWith("unytStudyProgress") })
        sm.refreshScores()
        assertTrue(prefs.contains(unit.unitId + ".unytStudyProgress"))
    }
}
