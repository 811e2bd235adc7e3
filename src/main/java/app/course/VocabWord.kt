package app.course

import furigana.FuriganaDocument
import furigana.Translations

class VocabWord(
  val id: String,
  val kind: VocabStore.UnitKind
) {
  // The written form (kanji) and the kana form of forms.
  val secondaryForm: String get() = forms.kanji
  val primaryForm: String get() = forms.kana
  var level = 0; private set
  var levelName = ""; private set
  var sectionId: String? = null
  val translation = Translations()
  val extraSentences: List<Profile> = ArrayList()
  val forms = FuriganaDocument()
  var pronunciation = ""

  val examples: MutableList<Profile> = ArrayList()
  val phrases: MutableList<Session> = ArrayList()
  val sentences: MutableList<Session> = ArrayList()
  val hint = Translations()
  var note = ""

  var marked = false
  var isIgnored = false
  var jlptLevel: String
    get() = levelName
    set(value) = assignLevel(value)

  val kanji: String get() = forms.kanji
  val kana: String get() = forms.kana

  // Stores the level name and derives the numeric level: "n1".."n5" give 1..5, anything else 0.
  fun assignLevel(lvl: String) {
    levelName = lvl
    // Matching is exact and case-sensitive, so "N3" or " n3" give level 0.
    level = when (lvl) {
      "n1" -> 1
      "n2" -> 2
      "n3" -> 3
      "n4" -> 4
      "n5" -> 5
      else -> 0
    }
  }
}
