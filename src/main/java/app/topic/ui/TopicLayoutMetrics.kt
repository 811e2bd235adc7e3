package app.topic.ui

import android.app.Activity
import app.util.DimenUtils
import app.util.ScreenOrientation
import app.util.ScreenOrientation.LANDSCAPE_LEFT
import app.util.ScreenOrientation.LANDSCAPE_RIGHT
import app.util.ScreenOrientation.PORTRAIT
import app.util.ScreenOrientation.UNKNOWN
import app.util.ScreenSize
import app.util.ScreenSize.LARGE
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

class TopicLayoutMetrics(activity: Activity) {
    val sideMargin = DimenUtils.dpToPxRounded(16, activity)
    /**
     * This is kept as a float, unlike the rounded margins and widths below.
     */
    val topicImageSize = DimenUtils.dpToPx(72f, activity)

    // The following are used to determine the layout of list items.
    // Left and right margin taken from the theme.
    private val lrMargin = ThemeResolver.resolveDimen(R.attr.topicActivityLRMargin, activity)

    // Extra side margin on large screens in landscape.
    private val wideExtra = DimenUtils.dpToPx(96f, activity)

    // Content width of kanji layouts on large screens.
    private val wideWidth = DimenUtils.dpToPxRounded(320, activity)

    // Content width of kanji layouts on other screens.
    private val narrowWidth = DimenUtils.dpToPxRounded(224, activity)

    // Content width of other layouts in portrait mode.
    private val portraitWidth = DimenUtils.dpToPxRounded(152, activity)

    // Content width of other layouts in landscape mode.
    private val landscapeWidth = DimenUtils.dpToPxRounded(136, activity)

    // Gap used on large screens.
    private val largeGap = DimenUtils.dpToPxRounded(24, activity)

    // Gap used on other screens.
    private val smallGap = DimenUtils.dpToPxRounded(48, activity)

    /**
     * Only large screens vary with orientation. In landscape they add 96dp to the theme margin.
     */
    fun getHorizontalMargin(screenSize: ScreenSize, orientation: ScreenOrientation): Float {
        return when (screenSize) {
            LARGE -> when (orientation) {
                PORTRAIT, UNKNOWN -> lrMargin
                LANDSCAPE_LEFT, LANDSCAPE_RIGHT -> lrMargin + wideExtra
            }
            else -> lrMargin
        }
    }

    /**
     * Returns the width of a list item. For kanji layouts it depends on the screen size,
     * otherwise on the orientation.
     */
    fun getContentWidth(
        screenSize: ScreenSize,
        orientation: ScreenOrientation,
        kanjiLayout: Boolean,
    ): Int {
        // Kanji layouts ignore orientation, and other layouts ignore screen size.
        return if (kanjiLayout) {
            when (screenSize) {
                LARGE -> wideWidth
                else -> narrowWidth
            }
        } else {
            when (orientation) {
                PORTRAIT, UNKNOWN -> portraitWidth
                LANDSCAPE_LEFT, LANDSCAPE_RIGHT -> landscapeWidth
            }
        }
    }

    /**
     * Large screens get the narrower 24dp gap, and all other screens get 48dp.
     */
    fun getGap(screenSize: ScreenSize): Int {
        return when (screenSize) {
            LARGE -> largeGap
            else -> smallGap
        }
    }
}
