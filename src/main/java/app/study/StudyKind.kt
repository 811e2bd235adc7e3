/*
 * Names the three study kinds that Preferences persists under the studyKind key.
 */
package app.study

enum class StudyKind {
  FLIP_THROUGH,
  SPELLING,
  CHALLENGE
}
