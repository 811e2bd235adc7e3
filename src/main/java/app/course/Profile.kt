/*
 * Groups a title, a translatable history and a summary, with no behaviour of its own.
 */
package app.course

import furigana.Translations

class Profile {
  var title = ""
  val history = Translations()
  var summary = ""
}
