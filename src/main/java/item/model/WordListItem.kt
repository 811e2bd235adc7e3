package item.model

import android.content.Context
import app.course.VocabWord
import app.graphics.AnimatedDrawable
import app.icon.IconLoader

class WordListItem(
    val word: VocabWord,
    showPrimary: Boolean,
    showPronunciation: Boolean,
    showTranslation: Boolean,
    private val context: Context
) : ListItem(ItemType.DOUBLE_WITH_DRAWABLE) {
    /**
     * What the second line of a word row shows; kept in Preferences.
     */
    enum class WordListItemMode { SHOW_SIMPLIFIED, SHOW_ROMAJI, SHOW_TRANSLATION }

    /**
     * An ignored word shows its primary form unless that form is already shown below as the
     * secondary text.
     */
    override val primaryText: String = if (word.isIgnored && !showPrimary) word.primaryForm else word.secondaryForm

    /**
     * The first enabled option wins: primary form, then pronunciation, then translation; with none
     * enabled the line is empty.
     */
    override val secondaryText = if (showPrimary) {
        word.primaryForm
    } else if (showPronunciation) {
        word.pronunciation
    } else if (showTranslation) {
        word.translation.preferredReading
    } else {
        ""
    }

    // Loaded lazily on first access
    private var cachedDrawable: AnimatedDrawable? = null

    override val drawable: AnimatedDrawable?
        get() {
            val f = cachedDrawable
            return if (f != null) {
                f
            } else {
                // A null result is not cached, so the load is retried on every access until it
                // yields a drawable.
                val d = IconLoader.loadIcon(context, word)
                cachedDrawable = d
                d
            }
        }
}
