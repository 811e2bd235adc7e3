/*
 * Persists study and display settings in a private SharedPreferences file named "prefs", storing
 * every value as a string, including booleans and numbers. Each getter reads its key and maps the
 * string back to a value, using a default when the key is missing or holds an unknown code. Each
 * setter maps the value to the code its getter expects and writes it through apply. Callers get
 * the object from Factory.getInstance, which builds it on the first call and returns that same
 * object afterwards.
 */
package app.study

import android.content.Context
import item.model.WordListItem.WordListItemMode

class Preferences private constructor(ctx: Context) {
  private val prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE)

  var darkMode: Boolean
    get() = readBoolean("darkMode") ?: false
    set(darkMode) = writeBoolean("darkMode", darkMode)

  var howToStudy: Repetition
    get() = when (readString("howToStudy")) {
      "wc" -> Repetition.WORST_CONTINUOUSLY
      "eo" -> Repetition.EACH_ONCE
      else -> Repetition.WORST_CONTINUOUSLY
    }
    set(how) {
      // The when covers every enum constant, so a new constant needs a code here and a matching
      // branch in the getter.
      val str = when (how) {
        Repetition.WORST_CONTINUOUSLY -> "wc"
        Repetition.EACH_ONCE -> "eo"
      }
      writeString("howToStudy", str)
    }

  var furigana: Boolean
    get() = readBoolean("studyFurigana") ?: true
    set(furigana) = writeBoolean("studyFurigana", furigana)

  var kind: StudyKind
    get() = when (readString("studyKind")) {
      "flip-through" -> StudyKind.FLIP_THROUGH
      "spelling" -> StudyKind.SPELLING
      "challenge" -> StudyKind.CHALLENGE
      else -> StudyKind.FLIP_THROUGH
    }
    set(kind) {
      val str = when (kind) {
        StudyKind.FLIP_THROUGH -> "flip-through"
        StudyKind.SPELLING -> "spelling"
        StudyKind.CHALLENGE -> "challenge"
      }
      writeString("studyKind", str)
    }

  var primaryForm: Boolean
    get() = readBoolean("studyPrimaryForm") ?: true
    set(primaryForm) = writeBoolean("studyPrimaryForm", primaryForm)

  var romaji: Boolean
    get() = readBoolean("studyRomaji") ?: true
    set(romaji) = writeBoolean("studyRomaji", romaji)

  var translation: Boolean
    get() = readBoolean("studyTranslation") ?: false
    set(translation) = writeBoolean("studyTranslation", translation)

  var timeLimit: Int
    get() {
      val n = readString("timeLimit")
      // A missing or empty value gives 10. A stored "30" parses to 30.
      return if (n != null && n.isNotEmpty()) {
        Integer.parseInt(n)
      } else {
        10
      }
    }
    set(timeLimit) = writeString("timeLimit", timeLimit.toString())

  var whichPart: ContentPart
    get() = when (readString("whichPart")) {
      "w" -> ContentPart.WORDS
      "ph" -> ContentPart.PHRASES
      "s" -> ContentPart.SENTENCES
      else -> ContentPart.WORDS
    }
    set(whichPart) {
      val str = when (whichPart) {
        ContentPart.WORDS -> "w"
        ContentPart.PHRASES -> "ph"
        ContentPart.SENTENCES -> "s"
      }
      writeString("whichPart", str)
    }

  var wordListItemMode: WordListItemMode
    get() = when (readString("wordListItemMode")) {
      "s" -> WordListItemMode.SHOW_SIMPLIFIED
      "r" -> WordListItemMode.SHOW_ROMAJI
      "t" -> WordListItemMode.SHOW_TRANSLATION
      else -> WordListItemMode.SHOW_ROMAJI
    }
    set(newMode) {
      val str = when (newMode) {
        WordListItemMode.SHOW_SIMPLIFIED -> "s"
        WordListItemMode.SHOW_ROMAJI -> "r"
        WordListItemMode.SHOW_TRANSLATION -> "t"
      }
      writeString("wordListItemMode", str)
    }

  /**
   * Returns null for a missing key or any other text, so each getter applies its own default.
   */
  private fun readBoolean(key: String): Boolean? {
    val str = readString(key)
    return if (str == "true") true else if (str == "false") false else null
  }

  /**
   * The null default makes a missing key return null instead of a placeholder.
   */
  private fun readString(key: String): String? = prefs.getString(key, null)

  private fun writeBoolean(key: String, value: Boolean) {
    val str = if (value) "true" else "false"
    writeString(key, str)
  }

  private fun writeString(key: String, value: String?) {
    val editor = prefs.edit()
    editor.putString(key, value)
    // apply updates the in-memory values at once and writes them to disk in the background.
    editor.apply()
  }

  companion object Factory {
    private var instance: Preferences? = null

    /**
     * The context is used only on the first call. Later calls ignore their context and return the
     * cached object.
     */
    fun getInstance(ctx: Context): Preferences {
      var tmp = instance

      if (tmp == null) {
        tmp = Preferences(ctx)
        instance = tmp
      }

      return tmp
    }

    /**
     * True once getInstance has run at least once.
     */
    fun isInitialized() = instance != null
  }
}
