package app.course

import furigana.FuriganaDocument
import furigana.Translations

class VocabWord(
  val id: String,
  val kind: VocabStore.UnitKind
) {
  var secondaryForm = ""
  var level = 0; private set
  var levelName = ""; private set
  var reading: String? = null
  val exampleSentences: List<Profile> = ArrayList()
  val extraSentences: List<Profile> = ArrayList()
  val forms = FuriganaDocument()
  var pronunciation = ""

  val examples = Translations()
  val senses: List<Session> = ArrayList()
  val notes = Translations()

  var marked = false
  var ignored = false

  val kanji: String get() = forms.getKanji()
  val kana: String get() = forms.getKana()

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
