/*
 * Paints a topic header inside the drawable's bounds. It fills a rounded band along the bottom in
 * the theme's head colour, then writes the topic's preferred-reading name over it. draw makes one
 * Paint and passes it to both steps. The title is drawn after the band, so it sits on top, and it
 * keeps the FILL style set by drawBand.
 */
package app.topic.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.course.Deck
import app.graphics.AnimatedDrawable
import app.graphics.RingPathBuilder
import app.span.SpannableBuilder
import app.util.DimenUtils
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

class TopicHeaderDrawable(ctx: Context, topic: Deck): AnimatedDrawable() {
    companion object

    private val title = SpannableBuilder.buildSpannableString(
        topic.names.preferredReading,
    )

    private val inset = DimenUtils.dpToPx(16f, ctx)
    private val topOffset = DimenUtils.dpToPx(32f, ctx)
    private val cornerRadius = DimenUtils.dpToPx(24f, ctx)
    private val bandHeight = DimenUtils.dpToPx(72f, ctx)
    private val textSize = DimenUtils.dpToPx(28F, ctx)
    private val headColour = ThemeResolver.resolveColour(R.attr.topicSheetHeadColour, ctx)
    private val textColour = ThemeResolver.resolveColour(R.attr.myPrimaryTextColour, ctx)

    private fun drawBand(rad: RectF, p: Paint, canvas: Canvas) {
        p.style = Paint.Style.FILL
        p.color = headColour

        val r2 = RectF(rad)

        // The band starts bandHeight above the bottom and reaches cornerRadius below it, so its
        // lower rounded corners lie outside the bounds.
        r2.top = rad.bottom - bandHeight
        r2.bottom = rad.bottom + cornerRadius

        canvas.drawRoundRect(r2, cornerRadius, cornerRadius, p)
    }

    private fun drawTitle(rad: RectF, p: Paint, canvas: Canvas) {
        p.color = textColour
        p.textSize = textSize

        val bounds = RingPathBuilder.measure(title, p)
        val x = rad.left + inset
        // The baseline is the band top plus topOffset plus half the measured text height. With a
        // bottom of 300, a bandHeight of 72, a topOffset of 32 and a text height of 20, y = 300 -
        // 72 + 32 + 10 = 270.
        val y = rad.bottom - bandHeight + topOffset + (bounds.bottom() - bounds.top()) * 0.5f

        RingPathBuilder.drawText(title, x, y, p, canvas)
    }

    override fun draw(canvas: Canvas) {
        val p = Paint()
        val bounds = copyBounds()
        val rad = RectF(bounds)

        drawBand(rad, p, canvas)
        drawTitle(rad, p, canvas)
    }
}
