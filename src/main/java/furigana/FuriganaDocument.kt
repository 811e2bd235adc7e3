/*
 * Wraps furigana-marked text and derives its kanji and kana forms on first read, caching both
 * until content is assigned again.
 */
package furigana

class FuriganaDocument {
	private var parsed: ParsedFurigana? = null
	private var text = ""

	private val cachedParseResult: ParsedFurigana get() {
		return parsed ?: run {
			val furiganaText = FuriganaText(text)
			ParsedFurigana(furiganaText.kanji, furiganaText.kana).also { parsed = it }
		}
	}

	val kana: String
		get() = cachedParseResult.kana

	val kanji: String
		get() = cachedParseResult.kanji

	val isEmpty: Boolean
		get() = text.isEmpty()

	var content: String
		get() = text
		set(value) {
			text = value
			// Clearing the cache makes the next kana or kanji read parse the new text.
			parsed = null
		}

	private class ParsedFurigana(
		val kanji: String,
		val kana: String,
	)
}
