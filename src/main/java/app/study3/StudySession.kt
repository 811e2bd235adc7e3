/*
 * Builds a queue of study items from the given words, with one item per word, per phrase or per
 * sentence depending on the chosen part, and sorts it by ascending score. In EACH_ONCE mode the
 * index walks that sorted queue once; in the other mode the item at the head is moved back after
 * each answer, or dropped after three skips. Callers must record one answer with a mark method
 * before each advance call, which clears it again. The index, current word id and counts can be
 * saved to and restored from a Bundle.
 */
package app.study3

import android.content.Context
import android.os.Bundle
import app.course.VocabWord
import app.study.ContentPart
import app.study.Repetition
import app.study2.StudyManager
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.roundToInt

class StudySession(
    words: List<VocabWord>,
    private val howToStudy: Repetition,
    whichPart: ContentPart,
    private val stats: StudyManager,
) {
    private val queue = ArrayList<StudyItem>()
    /**
     * Only advance moves this in EACH_ONCE mode; in the other mode it stays where it is while the
     * queue rotates under it.
     */
    private var index: Int = 0
    private var correctCount: Int = 0
    private var wrongCount: Int = 0
    /**
     * Holds at most one answer between advance calls; a second mark call before advance throws.
     */
    private var answer: Answer? = null

    init {
        when (whichPart) {
            ContentPart.WORDS -> {
                for (word in words)
                    queue.add(StudyItem(word, stats))
            }

            ContentPart.PHRASES -> {
                for (word in words.filter { w -> w.phrases.isNotEmpty() }) {
                    for (i in word.phrases.indices) {
                        queue.add(StudyItem(word, stats, phraseIndex = i))
                    }
                }
            }

            ContentPart.SENTENCES -> {
                for (word in words.filter { w -> w.sentences.isNotEmpty() }) {
                    for (i in word.sentences.indices) {
                        queue.add(StudyItem(word, stats, sentenceIndex = i))
                    }
                }
            }

            else -> {}
        }

        // Lowest scores come first, so untested and weak items lead the session.
        queue.sortWith { a, b -> a.compareScore(b) }
    }

    fun markCorrect() {
        if (answer != null) throw Error("Answer already set!")
        answer = Answer.CORRECT
        correctCount++
    }

    fun markWrong() {
        if (answer != null) throw Error("Answer already set!")
        answer = Answer.WRONG
        wrongCount++
    }

    fun markSkipped() {
        if (answer != null) throw Error("Answer already set!")
        answer = Answer.SKIP
    }

    fun getCurrent(): StudyItem = queue[index]

    // Number of items currently in the queue.
    val queueSize: Int get() = queue.size

    fun getProgressLabel(ctx: Context): String =
        if (howToStudy == Repetition.EACH_ONCE)
            /**
             * The ${N} and ${M} placeholders are filled in; at index 2 of a 10-item queue this
             * gives N=3 and M=10.
             */
            ctx.getString(R.string.n_of_m).replace("\${N}", (index + 1).toString())
                .replace("\${M}", queueSize.toString())
        else
            ctx.getString(R.string.correct_wrong_counts).replace("\${N}", correctCount.toString())
                .replace("\${M}", wrongCount.toString())

    fun hasMore(): Boolean =
        if (howToStudy == Repetition.EACH_ONCE)
            /**
             * The last valid index is size - 1, so at index 9 of 10 this returns false.
             */
            index < queue.size - 1 // there is a next item
        else
            queue.isNotEmpty() // will be rotated from current position

    fun advance() {
        if (howToStudy == Repetition.EACH_ONCE) {
            index++
        }
        else {
            val item = queue[0]

            when (answer) {
                Answer.CORRECT -> {
                    item.correctCount++
                    val delay = 15 + item.correctCount * 5 + 12 * item.score + 11 * Math.random()
                    reinsert(item, delay.roundToInt())
                }

                Answer.WRONG -> {
                    item.wrongCount++
                    val delay = 8 + 2 * item.score + 5 * Math.random()
                    reinsert(item, delay.roundToInt())
                }

                else -> {
                    item.skipCount++
                    if (item.skipCount >= 3) {
                        queue.remove(item)
                    } else {
                        // The first skip moves the item back 20 places and the second 30.
                        reinsert(item, item.skipCount * 10 + 10)
                    }
                }
            }
        }

        answer = null
    }

    private fun reinsert(item: StudyItem, delay: Int) {
        queue.remove(item)
        // The item is removed first, so the size excludes it; with 20 items left, a delay of 18 or
        // more appends it.
        if (delay >= queue.size - 2) {
            queue.add(item) // append last
        } else {
            queue.add(delay, item)
        }
    }

    fun restoreState(state: Bundle) {
        // A missing or out-of-range value falls back to 0.
        index = state.getInt(STATE_INDEX, -1)
        if (index < 0 || index >= queue.size) index = 0

        val curWordId = state.getString(STATE_CUR_WORD_ID)

        if (!curWordId.isNullOrEmpty()) {
            // Only the first item with this word id is moved, even when several phrase or sentence
            // items share it.
            val item = queue.firstOrNull { it.word.id == curWordId }

            if (item != null) {
                queue.remove(item)
                queue.add(index, item)
            }
        }

        correctCount = state.getInt(STATE_NUM_CORRECT, -1)
        if (correctCount < 0) correctCount = 0

        wrongCount = state.getInt(STATE_NUM_WRONG, -1)
        if (wrongCount < 0) wrongCount = 0
    }

    fun saveState(state: Bundle) {
        state.putInt(STATE_INDEX, index)
        // An empty id is written when the index is out of range, and restoreState ignores an empty
        // id.
        state.putString(STATE_CUR_WORD_ID, if (index >= 0 && index < queue.size) queue[index].word.id else "")
        state.putInt(STATE_NUM_CORRECT, correctCount)
        state.putInt(STATE_NUM_WRONG, wrongCount)
    }

    private enum class Answer { CORRECT, WRONG, SKIP }

    companion object {
        private const val STATE_INDEX = "StudySet.index"
        private const val STATE_CUR_WORD_ID = "StudySet.curWordId"
        private const val STATE_NUM_CORRECT = "StudySet.numCorrect"
        private const val STATE_NUM_WRONG = "StudySet.numWrong"
    }
}
