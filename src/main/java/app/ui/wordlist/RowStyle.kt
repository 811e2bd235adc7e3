/*
 * Converts two text sizes to pixels and resolves two theme colours once from a context, for word
 * list rows to read back.
 */
package app.ui.wordlist

import android.content.Context

import ch.jalvoria.goigoi.ja_free.R

import app.util.DimenUtils
import app.util.ThemeResolver

class RowStyle(ctx: Context) {
    /**
     * All values are read once here, so an existing instance keeps them after the context's
     * density or theme changes.
     */
    private val smallSize: Float = DimenUtils.dpToPx(12f, ctx)
    private val largeSize: Float = DimenUtils.dpToPx(17f, ctx)

    // Colours
    private val secondaryTextColour: Int = ThemeResolver.resolveColour(R.attr.mySecondaryTextColour, ctx)
    private val primaryTextColour: Int = ThemeResolver.resolveColour(R.attr.myPrimaryTextColour, ctx)

    fun getSmallSize(): Float = smallSize
    fun getLargeSize(): Float = largeSize
    fun getPrimaryTextColour(): Int = primaryTextColour
    fun getSecondaryTextColour(): Int = secondaryTextColour
}
