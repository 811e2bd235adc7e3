/*
 * Draws a vertical caret line over the normal text rendering. Setting caretPos or caretEnabled
 * redraws the view, and onDraw maps the clamped position through the text Layout to a line and an
 * x coordinate.
 */
package ch.jalvoria.goigoi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that draws a caret, in the text colour, before the character at [caretPos].
 */
class TextWithCaret(ctx: Context, attrs: AttributeSet?) : AppCompatTextView(ctx, attrs) {
    private val caretPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2 * resources.displayMetrics.density
    }

    var caretPos = 0
        set(value) {
            field = value
            invalidate()
        }

    var caretEnabled = true
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layout = layout ?: return
        if (!caretEnabled) return

        // An out-of-range position, say 9 in a 5-letter text, is drawn at offset 5, after the last
        // character.
        val offset = caretPos.coerceIn(0, text.length)
        val line = layout.getLineForOffset(offset)
        // Layout coordinates leave out the padding, so the paddings move them into view
        // coordinates.
        val x = compoundPaddingLeft + layout.getPrimaryHorizontal(offset)
        val top = extendedPaddingTop + layout.getLineTop(line).toFloat()
        val bottom = extendedPaddingTop + layout.getLineBottom(line).toFloat()

        caretPaint.color = currentTextColor
        canvas.drawLine(x, top, x, bottom, caretPaint)
    }
}
