package app.course

import furigana.FuriganaDocument
import furigana.Translations

class Session {
  val forms = FuriganaDocument()
  /**
   * A getter, so it reads forms.kanji on every access and never caches it.
   */
  val kanji get() = forms.kanji
  var pronunciation = ""
  val translation = Translations()
  val hint = Translations()
}
