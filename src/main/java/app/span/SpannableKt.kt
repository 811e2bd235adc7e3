/*
 * Extension shortcuts that pass a FuriganaDocument's content to SpannableBuilder, with default or
 * caller-given span options.
 */
package app.span

import android.text.SpannableString
import furigana.FuriganaDocument

fun FuriganaDocument.toSpannable(): SpannableString {
    return SpannableBuilder.buildSpannableString(this.content)
}

fun FuriganaDocument.toSpannableWithOptions(options: StackedTextSpan.Options): SpannableString {
    return SpannableBuilder.buildSpannableString(this.content, options)
}
