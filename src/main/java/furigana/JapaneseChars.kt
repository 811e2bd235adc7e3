package furigana

/**
 * The Unicode ranges and character sets the kana and kanji tests in Kana.kt check against.
 */
object JapaneseChars {
    /**
     * range serves membership tests and code offsets; chars are the letters distractors are drawn
     * from.
     */
    class HiraganaChars(val range: CharRange, val chars: Set<Char>)

    /**
     * Two ranges, since the half-width forms lie in a separate block from the full-width ones.
     */
    class KatakanaChars(val fullwidthRange: CharRange, val halfwidthRange: CharRange, val chars: Set<Char>)

    /** CJK Unified Ideographs. */
    val kanjiChars = '\u4E00'..'\u9FFF'

    /** Hiragana letters ぁ..ゖ. */
    val hiraganaLetters = '\u3041'..'\u3096'
    /** Hiragana sound marks and iteration marks ゙..ゟ. */
    val hiraganaMarks = '\u3099'..'\u309F'
    /** Katakana. */
    val katakanaBlock = '\u30A0'..'\u30FF'
    /** Katakana Phonetic Extensions (small ㇰ..ㇿ). */
    val katakanaExtensions = '\u31F0'..'\u31FF'
    /** Vertical kana repeat marks 〱..〵 (CJK Symbols and Punctuation). */
    val verticalRepeatMarks = '\u3031'..'\u3035'
    /** Circled katakana ㋐..㋾ (Enclosed CJK Letters and Months). */
    val circledKatakana = '\u32D0'..'\u32FE'
    /** Squared katakana words ㌀..㍗ (CJK Compatibility). */
    val squaredKatakana = '\u3300'..'\u3357'
    /** Half-width katakana letters ｦ..ﾝ (Halfwidth and Fullwidth Forms). */
    val halfwidthKatakana = '\uFF66'..'\uFF9D'
    /** Half-width sound marks ﾞ ﾟ. */
    val halfwidthSoundMarks = '\uFF9E'..'\uFF9F'

    /**
     * range covers the whole block, marks included, while chars hold only the letters
     * U+3041..U+3096.
     */
    val hiragana = HiraganaChars(
        range = '\u3040'..'\u309F',
        chars = ('\u3041'..'\u3096').toSet(),
    )

    /**
     * halfwidthRange starts one before the letters, at the half-width middle dot; chars leave out
     * U+30A0 and the middle dot U+30FB but keep ー U+30FC.
     */
    val katakana = KatakanaChars(
        fullwidthRange = '\u30A0'..'\u30FF',
        halfwidthRange = '\uFF65'..'\uFF9F',
        chars = ('\u30A1'..'\u30FA').toSet() + '\u30FC',
    )

    /** ASCII and full-width digits and the kanji numerals. */
    val numeralChars: Set<Char> = ('0'..'9').toSet() + ('\uFF10'..'\uFF19') + "〇一二三四五六七八九十百千万億兆".toSet()

    /** CJK Symbols and Punctuation. */
    val punctuationChars = '\u3000'..'\u303F'

    /** The full-width symbols of Halfwidth and Fullwidth Forms (no letters, digits or kana). */
    val symbolChars: Set<Char> =
        (('\uFF01'..'\uFF0F') + ('\uFF1A'..'\uFF20') + ('\uFF3B'..'\uFF40') + ('\uFF5B'..'\uFF64') + ('\uFFE0'..'\uFFEE')).toSet()
}
