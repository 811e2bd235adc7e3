/*
 * Wraps the ranges reported by FuriganaIterator in StackedTextSpans over an unchanged
 * SpannableString; the other overloads supply default options or toggle only the secondary text.
 */
package app.span

import android.text.SpannableString
import android.text.Spanned
import furigana.FuriganaIterator

object SpannableBuilder {
    fun buildSpannableString(text: String): SpannableString {
        return buildSpannableString(text, StackedTextSpan.Options())
    }

    fun buildSpannableString(text: String, options: StackedTextSpan.Options): SpannableString {
        val spannable = SpannableString(text)
        val furiganas = FuriganaIterator(text)
        for (furigana in furiganas) {
            // The range is inclusive but setSpan takes an exclusive end, so a range 2..4 becomes
            // start 2, end 5.
            spannable.setSpan(
                StackedTextSpan(furigana.primaryText, furigana.secondaryText, options),
                furigana.range.start, furigana.range.last + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    fun buildSpannableString(text: String, showSecondary: Boolean): SpannableString {
        val options = StackedTextSpan.Options()
        options.enabled = showSecondary
        return buildSpannableString(text, options)
    }

}
