package app.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.max

class StackedTextSpan(
    private val primaryText: CharSequence,
    private val secondaryText: CharSequence,
    private val options: Options,
): ReplacementSpan() {
    companion object {
    }
    private var primaryWidth: Float = 0.0F
    private var secondaryWidth: Float = 0.0F
    private var totalHeight: Float = 0.0F

    /**
     * Returns (current size, secondary size). Example: size 20 with defaults gives 0 + 0.5 × 20 =
     * 10, inside [0, 8192].
     */
    private fun computeScaledSizes(paint: Paint): Pair<Float, Float> {
        val oldPrimarySize = paint.textSize
        val newSecondarySize = kotlin.math.min(kotlin.math.max(
            options.baseOffset + options.scale * oldPrimarySize,
            options.minSize,
        ), options.maxSize)
        return Pair(oldPrimarySize, newSecondarySize)
    }

    private fun measureBounds(text: CharSequence, paint: Paint): Pair<Float, Float> {
        val metrics = paint.fontMetrics
        val renderWidth = paint.measureText(text, 0, text.length)
        val textHeight = metrics.bottom - metrics.top
        return Pair(renderWidth, textHeight)
    }

    /**
     * Uses the widths stored by the last getSize, so getSize must run with the same paint before
     * drawing.
     */
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val maxWidth = max(primaryWidth, secondaryWidth)
        val middle = x + maxWidth / 2.0F
        val drawPoint = middle - primaryWidth / 2.0F
        canvas.drawText(primaryText, 0, primaryText.length, drawPoint, y.toFloat(), paint)
        if (options.enabled) {
            val (oldPrimarySize, newSecondarySize) = computeScaledSizes(paint)
            val oldAlpha = paint.alpha
            // With the 140/250 multiplier, alpha 255 becomes 142.
            val newAlpha = (oldAlpha * options.secondaryAlpha).toInt()
            paint.textSize = newSecondarySize
            paint.alpha = newAlpha
            // Places the reading's baseline so its ascent starts at the line top, above the
            // primary text.
            val baseline = top.toFloat() - paint.ascent()
            // Centres the reading as one run when it is at least as wide, or when either text has
            // fewer than two characters.
            if (primaryWidth <= secondaryWidth || primaryText.length < 2 || secondaryText.length < 2) {
                val drawPoint2 = middle - secondaryWidth / 2.0F
                canvas.drawText(secondaryText, 0, secondaryText.length, drawPoint2, baseline, paint)
            } else {
                // Spread the secondary glyphs evenly over the wider primary text.
                val padding = (maxWidth - secondaryWidth) / (2.0f + secondaryText.length + 1.0f)
                val sliceBounds = secondaryText.fold(3.0f * padding) { total, glyph ->
                    total + paint.measureText(glyph.toString()) + padding
                }
                var runningX = middle - sliceBounds / 2.0F + 2 * padding
                for (glyph in secondaryText) {
                    canvas.drawText(glyph.toString(), runningX, baseline, paint)
                    runningX += paint.measureText(glyph.toString()) + padding
                }
            }
            // Restores the shared paint so later text on the line is not drawn small or faded.
            paint.textSize = oldPrimarySize
            paint.alpha = oldAlpha
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetrics: Paint.FontMetricsInt?,
    ): Int {
        // Only the primary size is restored later, and the secondary size is applied temporarily.
        val (oldPrimarySize, newSecondarySize) = computeScaledSizes(paint)
        val (primaryW, primaryH) = measureBounds(primaryText, paint)
        primaryWidth = primaryW
        var secondaryH = 0.0F
        secondaryWidth = 0.0F;
        if (options.enabled) {
            paint.textSize = newSecondarySize
            val (secondaryW, secondaryH2) = measureBounds(secondaryText, paint)
            secondaryWidth = secondaryW
            secondaryH = secondaryH2
            paint.textSize = oldPrimarySize
        }
        // Example: primary height 20 and secondary height 10 give ceil(20 + 10 − 3) = 27.
        totalHeight =
            kotlin.math.ceil(primaryH + secondaryH - options.descentFactor * secondaryH).toFloat()
        if (fontMetrics != null) {
            // Grows the line upward by the stacked height, keeping the paint's own descent and
            // bottom.
            fontMetrics.ascent = -(totalHeight - paint.fontMetricsInt.descent).toInt()
            fontMetrics.descent = paint.fontMetricsInt.descent
            fontMetrics.bottom = paint.fontMetricsInt.bottom
            fontMetrics.top = paint.fontMetricsInt.bottom - totalHeight.toInt()
        }
        // The span is as wide as the wider of the two texts, truncated to whole pixels.
        return max(primaryWidth, secondaryWidth).toInt()
    }

    // Options that modifies the size of the text.
    //
    // The primary text size is scaled by `scale`, and then `baseOffset` is added to it.
    // The scaled text size is clamped between `minSize` and `maxSize`.
    //
    // Defaults:
    // * baseOffset = 0.0
    // * scale = 0.5
    // * minSize = 0.0.
    // * maxSize = 8192.0 (or 2^13)
    class Options {
        // Returns whether or not to show the secondary text.
        var enabled: Boolean = true
        // Added to the scaled secondary text size.
        var baseOffset = 0.0F
        // Sets the secondary text size, as a ratio of the primary text size.
        var scale = 0.5F
        // Sets the minimum secondary text size.
        var minSize = 0.0F
        // Sets the maximum secondary text size.
        var maxSize = 8192.0F
        // Alpha multiplier applied to the secondary text.
        val secondaryAlpha = 140 / 250.0F
        // Fraction of the secondary text height that overlaps the primary text.
        //
        // The span height is reduced by this fraction of the secondary text height. Decrease to add
        // vertical space, increase to compress the text (risks visual artifacts).
        val descentFactor = 0.3f
    }
}
