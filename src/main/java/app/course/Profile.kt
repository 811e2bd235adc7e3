package app.course

import furigana.Translations

class Profile {
  var title = ""
  /**
   * Deck.findCardByNameAndLang matches names against this history through equals.
   */
  val history = Translations()
  var summary = ""
}
