package app.util

import android.content.Context
import ch.jalvoria.goigoi.ja_free.R

object LanguageLookup {
  /**
   * Both arrays are filled together and matched by index, so an id's name sits at the same index.
   */
  private var languageIds: Array<String>? = null
  private var languageNames: Array<String>? = null

  private fun loadLanguages(context: Context) {
    // Only loads once per process; later calls return right away.
    if (languageNames != null) return

    languageIds = ThemeResolver.resolveStringArray(R.array.language_ids, context)
    languageNames = ThemeResolver.resolveStringArray(R.array.language_names, context)
  }

  /**
   * Get the language name for the language with the given id.
   * Calls loadLanguages() if needed.
   */
  fun getLanguageName(langId: String, ctx: Context): String {
    if (languageNames == null) {
      loadLanguages(ctx)
    }

    for (i in languageIds!!.indices) {
      if (languageIds!![i] == langId) {
        return languageNames!![i]
      }
    }

    // Id not found
    return "?$langId"
  }

  /**
   * Get the language index for the given id.
   * Calls loadLanguages() if needed.
   */
  fun getLanguageIndex(langId: String?, ctx: Context): Int? {
    if (languageNames == null) {
      loadLanguages(ctx)
    }

    for (i in languageIds!!.indices) {
      if (languageIds!![i] == langId) {
        return i
      }
    }

    // Null means the id was not found, including when the given id is null.
    return null
  }

  /**
   * Get the language id for the given index. Returns null if the index
   * is out of range.
   */
  fun getLanguageId(i: Int): String? {
    return if (i < 0 || i >= languageIds!!.size) null else languageIds!![i]
  }
}
