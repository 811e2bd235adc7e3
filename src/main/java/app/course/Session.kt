package app.course

import furigana.FuriganaDocument
import furigana.Translations

class Session {
  val player = FuriganaDocument()
  /**
   * A getter, so it reads player.kanji on every access and never caches it.
   */
  val playerName get() = player.kanji
  var label = ""
  val completed = Translations()
  val pending = Translations()
}
