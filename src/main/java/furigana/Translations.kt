/*
 * Keeps one optional translation per language and picks a display reading from the default locale,
 * using English when the locale's language is unsupported or its text is empty.
 */
package furigana

import java.util.Locale
import java.util.MissingResourceException

class Translations {
	private var german: String? = null
	private var english: String? = null
	private var french: String? = null
	private var italian: String? = null
	private var japanese: String? = null
	private var spanish: String? = null
	private var russian: String? = null

	/**
	 * Accepts both ISO 639-2 forms of each code, and any other language, or a locale without a
	 * three-letter code, falls back to en.
	 */
	private fun detectLanguage(): String = when (try { Locale.getDefault().isO3Language } catch (_: MissingResourceException) { "" }) {
		"deu", "ger" -> "de"
		"fra", "fre" -> "fr"
		"ita" -> "it"
		"jpn" -> "ja"
		else -> "en"
	}

	/**
	 * @return ISO 639-1
	 */
	val availableLanguages: List<String>
		get() {
			// The order is fixed as de, en, fr, it, ja, and only languages with non-empty text are
			// listed.
			val list = mutableListOf<String>()

			if (german.orEmpty().isNotEmpty()) {
				list += "de"
			}

			if (english.orEmpty().isNotEmpty()) {
				list += "en"
			}

			if (french.orEmpty().isNotEmpty()) {
				list += "fr"
			}

			if (italian.orEmpty().isNotEmpty()) {
				list += "it"
			}

			if (japanese.orEmpty().isNotEmpty()) {
				list += "ja"
			}

			return list
		}

	val de: String
		get() = german.orEmpty()

	val en: String
		get() = english.orEmpty()

	val fr: String
		get() = french.orEmpty()

	val it: String
		get() = italian.orEmpty()

	val ja: String
		get() = japanese.orEmpty()

	/**
	 * For example, a German locale without German text yields the English text, which may itself
	 * be empty.
	 */
	val preferredReading: String
		get() = when(detectLanguage()) {
			"de" -> de
			"fr" -> fr
			"it" -> it
			"ja" -> ja
			else -> en
		}.takeIf { it.isNotEmpty() } ?: en

	/**
	 * Empty input is stored as null, which the getters report as empty.
	 */
	fun setDe(v: String) {
		german = v.takeIf { it.isNotEmpty() }
	}

	fun setEn(v: String) {
		english = v.takeIf { it.isNotEmpty() }
	}

	fun setFr(v: String) {
		french = v.takeIf { it.isNotEmpty() }
	}

	fun setIt(v: String) {
		italian = v.takeIf { it.isNotEmpty() }
	}

	fun setJa(v: String) {
		japanese = v.takeIf { it.isNotEmpty() }
	}

	/**
	 * Spanish and Russian come with the vocabulary records but are not offered for display.
	 */
	fun setEs(v: String) {
		spanish = v.takeIf { it.isNotEmpty() }
	}

	fun setRu(v: String) {
		russian = v.takeIf { it.isNotEmpty() }
	}

	/**
	 * Any other code, es and ru included, yields an empty string.
	 */
	fun get(lang: String) = when (lang) {
		"de" -> de
		"en" -> en
		"fr" -> fr
		"it" -> it
		"ja" -> ja
		else -> ""
	}
}
