package unytviews

import android.content.Context
import app.util.DimenUtils
import app.util.ScreenOrientation
import app.util.ScreenSize

/**
 * Where the start button of the unyt screen sits: centred at the bottom in portrait, at the
 * bottom end in landscape; large screens keep it further from the edges.
 */
class LayoutValues(ctx: Context) {
    private val margin = DimenUtils.dpToPxRounded(16, ctx)
    private val largeMargin = DimenUtils.dpToPxRounded(24, ctx)

    /**
     * Null keeps the button centred horizontally.
     */
    fun getRightMargin(screen: ScreenSize, orientation: ScreenOrientation): Int? = when (orientation) {
        // Both landscape rotations move the button to the end. Every other orientation keeps it
        // centred.
        ScreenOrientation.LANDSCAPE_LEFT, ScreenOrientation.LANDSCAPE_RIGHT ->
            if (screen == ScreenSize.LARGE) largeMargin else margin
        else -> null
    }

    /**
     * The bottom margin is the same in every orientation: 24dp on large screens and 16dp
     * otherwise.
     */
    fun getBottomMargin(screen: ScreenSize, orientation: ScreenOrientation): Int =
        if (screen == ScreenSize.LARGE) largeMargin else margin
}
