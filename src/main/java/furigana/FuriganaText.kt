/*
 * Splits furigana-marked text into segments and plain gaps. The kanji form keeps each segment's
 * first text and the kana form its second, both copy the gaps unchanged, and each read rebuilds
 * the string.
 */
package furigana

class FuriganaText(textWithFurigana: CharSequence) {
	private val text: CharSequence = textWithFurigana

	/**
	 * Reports gaps and segments in text order as long as the iterator yields ascending ranges, and
	 * empty gaps produce no call.
	 */
	private fun splitSegments(onSegment: (CharSequence, CharSequence) -> Unit, onGap: (CharSequence) -> Unit) {
		var pos = 0
		val segments = FuriganaIterator(text)

		while (segments.hasNext()) {
			val seg = segments.next()

			if (pos < seg.range.first) {
				onGap(text.subSequence(pos until seg.range.first))
			}

			onSegment(seg.primaryText, seg.secondaryText)
			// Ranges are inclusive, so a segment at 2..4 moves pos to 5.
			pos = seg.range.last + 1
		}

		// Emits the plain text that follows the last segment.
		if (pos < text.length) {
			onGap(text.subSequence(pos until text.length))
		}
	}

	val kana: String
		get() {
			var s = ""

			splitSegments(
				{ _, kana -> s += kana },
				{ between -> s += between },
			)

			return s
		}

	val kanji: String
		get() {
			var s = ""

			splitSegments(
				{ kanji, _ -> s += kanji },
				{ between -> s += between },
			)

			return s
		}

	companion object {
		private val plainWords = listOf(
			"あなた", "ありました", "あります", "ある", "あれ", "いじめて", "いつ",
			"いつも", "いとこ", "うち", "うとうと", "うろうろ", "か", "から", "かれら",
			"が", "がっかり", "ここ", "こちら", "こっそり", "こっち", "こと", "これ",
			"こんにち", "こんばん", "ごにょ", "ごはん", "しっかり", "すぎる", "すっかり",
			"せっかく", "そこ", "それ", "それで", "たくさん", "たち", "できる", "です",
			"とき", "ところ", "とても", "どうして", "どこ", "どんな", "なくて", "に", "は",
			"はがき", "はきかえて", "はく", "はさみ", "はしご", "はじめ", "はず",
			"はっきり", "はまる", "はめる", "ほとんど", "ぼく", "まず", "また", "まだ",
			"も", "もう", "もっと", "よ", "よう", "ようこそ"
		)
	}
}
