/*
 * Classifies characters and strings by Japanese script, using the character sets held in
 * JapaneseChars, and converts katakana to hiragana. The string checks apply the single-character
 * checks with any() or all(); for example, isAllHiragana is true for an empty string.
 */
package furigana

fun containsKanji(s: CharSequence) = s.any(::isKanji)

fun containsSymbol(s: CharSequence) = s.any(::isPunctuation)

fun isKanji(c: Char) = c in JapaneseChars.kanjiChars

fun isKana(c: Char) =
    c in JapaneseChars.hiraganaLetters || c in JapaneseChars.hiraganaMarks ||
    c in JapaneseChars.katakanaBlock || c in JapaneseChars.katakanaExtensions ||
    c in JapaneseChars.verticalRepeatMarks || c in JapaneseChars.circledKatakana ||
    c in JapaneseChars.squaredKatakana || c in JapaneseChars.halfwidthKatakana ||
    c in JapaneseChars.halfwidthSoundMarks

fun isHiragana(c: Char) = c in JapaneseChars.hiragana.range

fun isAllHiragana(s: CharSequence) = s.all(::isHiragana)

fun isKatakana(c: Char) =
    c in JapaneseChars.katakana.fullwidthRange || c in JapaneseChars.katakana.halfwidthRange

fun isAllKatakana(s: CharSequence) = s.all(::isKatakana)

fun isNumeral(c: Char) = c in JapaneseChars.numeralChars

fun isPunctuation(c: Char) = c in JapaneseChars.punctuationChars

fun isKanaChar(c: Char) = c in JapaneseChars.hiragana.chars || c in JapaneseChars.katakana.chars

fun isSymbol(c: Char) = c in JapaneseChars.symbolChars

/**
 * Shifts a fullwidth katakana character into the hiragana range by keeping its offset from the
 * start of its block.
 */
fun toHiragana(c: Char) =
    if (c in JapaneseChars.katakana.fullwidthRange) {
        (c.code - JapaneseChars.katakana.fullwidthRange.first.code + JapaneseChars.hiragana.range.first.code).toChar()
    } else {
        // Halfwidth katakana and all other characters come back unchanged.
        c
    }

/**
 * Builds the result by string concatenation, one character per step. The result is always a
 * String, and an empty input gives "".
 */
fun toHiragana(seqWithKatakana: CharSequence) =
    seqWithKatakana.fold("") { result, c ->
        result + toHiragana(c)
    }
