/*
 * Computes the icon size, margin and padding in pixels from fixed dp values.
 */
package app.study.view

import android.content.Context
import app.util.DimenUtils

class IconMetrics(ctx: Context) {
    val size = DimenUtils.dpToPxRounded(64, ctx)
    val margin = DimenUtils.dpToPxRounded(24, ctx)
    val padding = DimenUtils.dpToPxRounded(16, ctx)
}
