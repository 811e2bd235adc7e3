/*
 * Resolves three theme colours and converts fixed dp sizes to pixels once, when built for a
 * context; after that the values never change. Spacings and icon size are rounded to whole pixels,
 * while textSize stays a float.
 */
package app.hint

import android.content.Context
import app.util.DimenUtils
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

class HintStyle(ctx: Context) {
  val primaryTextColour = ThemeResolver.resolveColour(R.attr.myPrimaryTextColour, ctx)
  val secondaryTextColour = ThemeResolver.resolveColour(R.attr.mySecondaryTextColour, ctx)
  val faintTextColour = ThemeResolver.resolveColour(R.attr.myFaintTextColour, ctx)
  val smallSpacing = DimenUtils.dpToPxRounded(8, ctx)
  val largeSpacing = DimenUtils.dpToPxRounded(32, ctx)
  val extraLargeSpacing = DimenUtils.dpToPxRounded(48, ctx)
  val mediumSpacing = DimenUtils.dpToPxRounded(24, ctx)
  val textSize = DimenUtils.dpToPx(18.0f, ctx)
  val iconSize = DimenUtils.dpToPxRounded(24, ctx)
}
