/*
 * Holds one set of study options. The defaults match Preferences except timeLimit, which is 0 here
 * and 10 there.
 */
package app.study

class StudySettings {
  var studyKind: StudyKind = StudyKind.FLIP_THROUGH
  var howToStudy = Repetition.WORST_CONTINUOUSLY
  var whichPart = ContentPart.WORDS
  var furigana = true
  var primaryForm = true // false=secondary
  var romaji = true
  var translation = false
  var timeLimit = 0
}
