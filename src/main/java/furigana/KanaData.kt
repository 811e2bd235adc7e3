package furigana

/**
 * Kana to romaji in Hepburn, long vowels written as plain letters like the vocabulary does
 * ("koohii", "gakkou"). っ and ー have no letters of their own (they double the next consonant or
 * repeat the vowel before), so they are not in the map.
 */
object KanaData {
    /**
     * Combinations are keys of their own: "きゃ" gives "kya", while "き" and "ゃ" apart give "ki" and
     * "ya".
     */
    private val hiraganaRomaji = arrayOf(
        "あ" to "a", "い" to "i", "う" to "u", "え" to "e", "お" to "o",
        "か" to "ka", "き" to "ki", "く" to "ku", "け" to "ke", "こ" to "ko",
        "さ" to "sa", "し" to "shi", "す" to "su", "せ" to "se", "そ" to "so",
        "た" to "ta", "ち" to "chi", "つ" to "tsu", "て" to "te", "と" to "to",
        "な" to "na", "に" to "ni", "ぬ" to "nu", "ね" to "ne", "の" to "no",
        "は" to "ha", "ひ" to "hi", "ふ" to "fu", "へ" to "he", "ほ" to "ho",
        "ま" to "ma", "み" to "mi", "む" to "mu", "め" to "me", "も" to "mo",
        "や" to "ya", "ゆ" to "yu", "よ" to "yo",
        "ら" to "ra", "り" to "ri", "る" to "ru", "れ" to "re", "ろ" to "ro",
        "わ" to "wa", "ゐ" to "i", "ゑ" to "e", "を" to "o", "ん" to "n",
        "が" to "ga", "ぎ" to "gi", "ぐ" to "gu", "げ" to "ge", "ご" to "go",
        "ざ" to "za", "じ" to "ji", "ず" to "zu", "ぜ" to "ze", "ぞ" to "zo",
        "だ" to "da", "ぢ" to "ji", "づ" to "zu", "で" to "de", "ど" to "do",
        "ば" to "ba", "び" to "bi", "ぶ" to "bu", "べ" to "be", "ぼ" to "bo",
        "ぱ" to "pa", "ぴ" to "pi", "ぷ" to "pu", "ぺ" to "pe", "ぽ" to "po",
        "ぁ" to "a", "ぃ" to "i", "ぅ" to "u", "ぇ" to "e", "ぉ" to "o",
        "ゃ" to "ya", "ゅ" to "yu", "ょ" to "yo", "ゎ" to "wa", "ゔ" to "vu",
        "きゃ" to "kya", "きゅ" to "kyu", "きょ" to "kyo",
        "しゃ" to "sha", "しゅ" to "shu", "しょ" to "sho",
        "ちゃ" to "cha", "ちゅ" to "chu", "ちょ" to "cho",
        "にゃ" to "nya", "にゅ" to "nyu", "にょ" to "nyo",
        "ひゃ" to "hya", "ひゅ" to "hyu", "ひょ" to "hyo",
        "みゃ" to "mya", "みゅ" to "myu", "みょ" to "myo",
        "りゃ" to "rya", "りゅ" to "ryu", "りょ" to "ryo",
        "ぎゃ" to "gya", "ぎゅ" to "gyu", "ぎょ" to "gyo",
        "じゃ" to "ja", "じゅ" to "ju", "じょ" to "jo",
        "ぢゃ" to "ja", "ぢゅ" to "ju", "ぢょ" to "jo",
        "びゃ" to "bya", "びゅ" to "byu", "びょ" to "byo",
        "ぴゃ" to "pya", "ぴゅ" to "pyu", "ぴょ" to "pyo",
    )

    /** Combinations that only loanwords written in katakana use. */
    private val katakanaOnlyRomaji = arrayOf(
        "ファ" to "fa", "フィ" to "fi", "フェ" to "fe", "フォ" to "fo",
        "ティ" to "ti", "ディ" to "di", "トゥ" to "tu", "ドゥ" to "du",
        "シェ" to "she", "ジェ" to "je", "チェ" to "che", "イェ" to "ye",
        "ウィ" to "wi", "ウェ" to "we", "ウォ" to "wo", "ツァ" to "tsa",
        "ヴァ" to "va", "ヴィ" to "vi", "ヴェ" to "ve", "ヴォ" to "vo",
    )

    /** Hiragana shifted into the katakana block, e.g. "きゃ" to "キャ". */
    private fun toKatakana(hiragana: String) =
        hiragana.map { (it.code - JapaneseChars.hiragana.range.first.code + JapaneseChars.katakana.fullwidthRange.first.code).toChar() }
            .joinToString("")

    /**
     * A LinkedHashMap keeps insertion order: each hiragana pair with its katakana twin, then the
     * loanword combinations.
     */
    val romajiMap: Map<String, String> = LinkedHashMap<String, String>().apply {
        for ((kana, romaji) in hiraganaRomaji) {
            // Several kana share romaji (じ/ぢ, ず/づ, お/を/ゐ→i), so the map cannot be inverted.
            put(kana, romaji)
            // The shift is U+30A0 − U+3040 = 0x60: か U+304B becomes カ U+30AB, ゔ U+3094 becomes ヴ
            // U+30F4.
            put(toKatakana(kana), romaji)
        }
        // No key here comes out of the shift above, so putAll only adds entries and overwrites
        // none.
        putAll(katakanaOnlyRomaji)
    }
}
