/*
 * Names the three content parts that Preferences stores as short string codes.
 */
package app.study

enum class ContentPart {
  WORDS,
  PHRASES,
  SENTENCES
}
