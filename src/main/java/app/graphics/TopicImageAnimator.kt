package app.graphics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.course.Deck
import app.util.DimenUtils
import app.util.ThemeResolver

/**
 * The picture at the top of a topic screen: the topic's colour with its title between the side
 * gaps. The list sheet slides over it from below; setOffset says how much of it is covered, and the
 * title stays centred in the part still shown.
 */
class TopicImageAnimator(ctx: Context, topic: Deck, private val sideWidth: Int): AnimatedDrawable() {
    private val title = topic.title

    /**
     * The same colour the status bar has while the image is shown (see TopicSheetCallback).
     */
    private val background = if (topic.title.isEmpty()) {
        ThemeResolver.resolveAttrInterpolator(android.R.attr.statusBarColor, ctx)
    } else {
        topic.colour
    }

    private val textSize = DimenUtils.dpToPx(32f, ctx)
    private val paint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        // The title is white on a dark background and black otherwise.
        color = (if (background.isDark) ColourInterpolator.white() else ColourInterpolator.black()).toArgb()
    }
    private var offset = 0

    fun setOffset(offset: Int) {
        this.offset = offset
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = copyBounds()
        canvas.save()
        canvas.clipRect(bounds)
        canvas.drawColor(background.toArgb())

        // shownBottom is the bottom of the part not covered by the sheet; no title is drawn once
        // it is fully covered.
        val shownBottom = bounds.bottom - offset
        if (title.isNotEmpty() && shownBottom > bounds.top) {
            // A title wider than the room between the side gaps is drawn smaller to fit.
            paint.textSize = textSize
            val room = (bounds.width() - 2 * sideWidth).toFloat()
            val width = paint.measureText(title)
            // The size shrinks in proportion, so a room of 200 px and a measured width of 250 px
            // gives 0.8 of the size.
            if (width > room && room > 0) paint.textSize = textSize * room / width

            // ascent is negative, so subtracting half of ascent plus descent puts the text's
            // middle halfway between top and shownBottom.
            val y = (bounds.top + shownBottom) * 0.5f - (paint.ascent() + paint.descent()) * 0.5f
            canvas.drawText(title, bounds.exactCenterX(), y, paint)
        }
        canvas.restore()
    }
}
