/*
 * Holds a unit's words and sections behind one ReentrantLock, along with display names and feature
 * flags. Every read or change of the two lists takes the lock. forEachWord and forEachSection run
 * the caller's lambda while holding it, and the find helpers are built on them. snapshotWords
 * copies the list, so buildFiltered can filter it outside the lock, while pickNearest draws random
 * words around a pivot.
 */
package app.course

import android.content.Context
import app.study.StudySettings
import app.study2.StudyManager
import app.study3.StudySession
import ch.jalvoria.goigoi.activity.challenge.ChallengeActivity
import furigana.Translations
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.random.Random

class VocabUnit(val unitId: String, val kind: VocabStore.UnitKind) {
  val names = Translations()
  var hasRomaji: Boolean = false; private set
  var hasKana: Boolean = false; private set
  var hasSentences: Boolean = false; private set
  val spellingExcluded = false
  var hasPhrases: Boolean = false; private set
  var studyLang = ""
  var tags: List<String> = listOf()
  val extras = Translations()
  // For builtin units, the asset path of the unit's vocab file.
  var assetPath = ""
  /**
   * VocabStore.loadUnitIfNecessary loads words only for builtin units whose level is above 0.
   */
  var level = 0
  var goal = 0
  var isModified = false

  fun supportsSpelling() = hasKana
  fun excludesSpelling() = spellingExcluded

  /**
   * The lock is reentrant, so a lambda run by forEachWord or forEachSection may call other locking
   * methods of this unit on the same thread.
   */
  private val lock = ReentrantLock()
  private val sections = ArrayList<VocabStore.Section>()
  private val words = ArrayList<VocabWord>()

  /**
   * The score is mutable so that pickNearest can rescore the same entries in its second pass.
   */
  class WordScore(val word: VocabWord, var score: Float)

  companion object {
    // Puts the pivot before every other entry and orders the rest by score, so after sorting the
    // pivot comes first.
    private fun compareToPivot(pivot: VocabWord, f1: WordScore, f2: WordScore): Int {
      return if (f1.word == pivot) {
        -1
      } else if (f2.word == pivot) {
        1
      } else {
        f1.score.compareTo(f2.score)
      }
    }

    private fun compareByScore(f1: WordScore, f2: WordScore): Int {
      return f1.score.compareTo(f2.score)
    }
  }

  fun setPhrases(value: Boolean) {
    hasPhrases = value
  }

  fun setKana(value: Boolean) {
    hasKana = value
  }

  fun setSentences(value: Boolean) {
    hasSentences = value
  }

  fun setRomaji(value: Boolean) {
    hasRomaji = value
  }

  fun buildFiltered(
    settings: StudySettings,
    ctx: Context,
    filter: ((VocabWord) -> Boolean)? = null
  ): StudySession {
    val ww = snapshotWords()
    // A null filter keeps all words.
    val filtered = filter?.let { ww.filter(it) } ?: ww
    val status = StudyManager.getInstance(ctx)
    return StudySession(filtered, settings.howToStudy, settings.whichPart, status)
  }

  // Drops the words of a builtin unit, so they load again from assets when next opened.
  fun refresh() = clearBuiltin()

  /**
   * Sections are cleared as well, so after a reload getDefaultSection creates a new "-dft"
   * section. Custom units are left untouched.
   */
  fun clearBuiltin() {
    if (kind != VocabStore.UnitKind.BUILTIN) return
    lock.withLock {
      words.clear()
      sections.clear()
    }
  }

  fun addSection(s: VocabStore.Section) {
    lock.withLock {
      sections.add(s)
    }
  }

  fun addWord(w: VocabWord) {
    lock.withLock {
      words.add(w)
    }
  }

  // Returns up to count words in random order; the pivot is always among them if the unit has it.
  fun pickNearest(pivot: VocabWord, count: Int): Array<VocabWord> {
    // The first pass gives random scores and sorts the pivot first, and the first count entries
    // are kept: the pivot plus count-1 random others. The second pass rescores and sorts them, so
    // the pivot lands at a random place. Example: 10 words with count 4 give the pivot and 3
    // others, shuffled. Count 0 gives an empty array, and fewer words than count returns all of
    // them.
    return lock.withLock {
        words
          .asSequence()
          .map { WordScore(it, Random.nextFloat()) }
          .sortedWith { f1, f2 -> compareToPivot(pivot, f1, f2) }
          .filterIndexed { index, _ -> index < count }
          .map { info ->
            info.score = Random.nextFloat()
            info
          }
          .sortedWith { f1, f2 -> compareByScore(f1, f2) }
          .map { info -> info.word }
          .toList()
          .toTypedArray()
      }
  }

  fun findSection(predicate: (VocabStore.Section) -> Boolean): VocabStore.Section? {
    var result: VocabStore.Section? = null
    // Scans all sections instead of stopping early and keeps the first match. The predicate runs
    // under the lock.
    forEachSection { if (result == null && predicate(it)) result = it }
    return result
  }

  private fun findWord(predicate: (VocabWord) -> Boolean): VocabWord? {
    var result: VocabWord? = null
    forEachWord { if (result == null && predicate(it)) result = it }
    return result
  }

  /**
   * The copy lets callers iterate without holding the lock, and later adds or removals do not
   * change it.
   */
  fun snapshotWords(): List<VocabWord> {
    lock.withLock {
      val list = ArrayList<VocabWord>()
      list.addAll(words)
      return list
    }
  }

  fun containsWord(w: VocabWord): Boolean {
    lock.withLock {
      return words.contains(w)
    }
  }

  // Whether the unit has at least as many words as ChallengeActivity asks for
  val isReady: Boolean
    get() = countWords() >= ChallengeActivity.defaultLimit

  fun removeWord(w: VocabWord) {
    lock.withLock {
      words.remove(w)
    }
  }

  fun findWordById(id: String): VocabWord? {
    return this.findWord { it.id == id }
  }

  fun findWordByPrimaryForm(primaryForm: String): VocabWord? {
    return this.findWord { it.forms.content == primaryForm }
  }

  fun forEachSection(lambda: (VocabStore.Section) -> Unit) {
    lock.withLock {
      for (section in sections) {
        lambda(section)
      }
    }
  }

  fun forEachWord(lambda: (VocabWord) -> Unit) {
    lock.withLock {
      for (word in words) {
        lambda(word)
      }
    }
  }

  /**
   * Matches words whose sectionId equals the given one; words with a null sectionId never match.
   */
  fun forEachWordInSection(sectionId: String, lambda: (VocabWord) -> Unit) {
    forEachWord { w ->
      if (w.sectionId != null && w.sectionId == sectionId) {
        lambda(w)
      }
    }
  }

  /**
   * VocabStore.loadUnitIfNecessary treats a count of 0 as meaning a builtin unit is not yet
   * loaded.
   */
  fun countWords(): Int {
    lock.withLock {
      return words.size
    }
  }
}
