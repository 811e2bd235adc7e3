package app.graphics

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.hypot

/**
 * Paths and text for the drawables: a tick that draws itself in, and one line of text whose spans
 * (furigana) are laid out and drawn.
 */
object RingPathBuilder {
    /** Top and bottom of a line of text, relative to its baseline. */
    class TextBounds(private val top: Float, private val bottom: Float) {
        fun top() = top
        fun bottom() = bottom
    }

    /**
     * A tick mark in bounds, drawn from its left end up to the fraction t of its length.
     */
    fun buildTickPath(bounds: Rect, t: Float): Path {
        val w = bounds.width()
        val h = bounds.height()
        // The tick runs from A (0.2, 0.5) to B (0.42, 0.72) to C (0.8, 0.3), as fractions of the
        // bounds.
        val ax = bounds.left + 0.2f * w; val ay = bounds.top + 0.5f * h
        val bx = bounds.left + 0.42f * w; val by = bounds.top + 0.72f * h
        val cx = bounds.left + 0.8f * w; val cy = bounds.top + 0.3f * h
        val first = hypot(bx - ax, by - ay)
        val second = hypot(cx - bx, cy - by)
        // t is clamped to 0..1 and mapped to a distance along both strokes, so the tick grows
        // evenly across the bend.
        val length = Easing.clamp01(t) * (first + second)
        val path = Path()
        path.moveTo(ax, ay)
        // Within the first stroke only part of A to B is drawn; past it, all of A to B and then
        // part of B to C.
        if (length <= first) {
            val f = length / first
            path.lineTo(Easing.lerp(ax, bx, f), Easing.lerp(ay, by, f))
        } else {
            val f = (length - first) / second
            path.lineTo(bx, by)
            path.lineTo(Easing.lerp(bx, cx, f), Easing.lerp(by, cy, f))
        }
        return path
    }

    private fun layout(text: CharSequence, paint: Paint) =
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(paint), Int.MAX_VALUE / 2).build()

    fun measure(text: CharSequence, paint: Paint): TextBounds {
        val l = layout(text, paint)
        // Both bounds are relative to the baseline, so top is negative.
        val base = l.getLineBaseline(0)
        return TextBounds((l.getLineTop(0) - base).toFloat(), (l.getLineBottom(0) - base).toFloat())
    }

    /**
     * Draws text with its baseline at y, starting at x.
     */
    fun drawText(text: CharSequence, x: Float, y: Float, paint: Paint, canvas: Canvas) {
        val l = layout(text, paint)
        canvas.save()
        canvas.translate(x, y - l.getLineBaseline(0))
        l.draw(canvas)
        canvas.restore()
    }
}
