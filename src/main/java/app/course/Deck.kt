/*
 * Holds one deck's display fields and a private ordered list of VocabUnit cards, changed only
 * through add and remove and searched by unit id, name and language, or word id.
 */
package app.course

import furigana.Translations
import app.graphics.ColourInterpolator

class Deck (val id : String) {
  var started = false
  val names = Translations()
  var title = ""
  val notice = Translations()
  var linkText = ""
  var linkUrl = ""
  var colour: ColourInterpolator = ColourInterpolator.black()
  private val cards = mutableListOf<VocabUnit>()

  fun addCard(u: VocabUnit): Boolean {
    return cards.add(u)
  }

  fun findCard(id: String): VocabUnit? {
    return cards.find { it.unitId == id }
  }

  /**
   * Matches the name against names.en with equals and the language against studyLang; null when
   * neither pairs up.
   */
  fun findCardByNameAndLang(name: String, studyLang: String): VocabUnit? {
    return cards.find { it.names.en == name && it.studyLang == studyLang }
  }

  /**
   * Returns the first match in card order, so an id shared by two cards resolves to the earlier
   * one.
   */
  fun findDefinition(id: String): VocabWord? {
    for (unit in cards) {
      val word = unit.findWordById(id)
      if (word != null) {
        return word
      }
    }
    return null
  }

  fun cardIterator(): Iterator<VocabUnit> {
    return cards.iterator()
  }

  fun getCardCount(): Int {
    return cards.size
  }

  fun containsCard(u: VocabUnit): Boolean {
    return cards.contains(u)
  }

  /**
   * Removes only the first equal card and returns false when none is present.
   */
  fun removeCard(u: VocabUnit): Boolean {
    return cards.remove(u)
  }
}
