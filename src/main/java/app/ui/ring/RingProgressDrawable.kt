package app.ui.ring

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import app.graphics.ColourInterpolator
import app.graphics.Easing
import app.util.DimenUtils
import app.util.ThemeResolver
import app.graphics.AnimatedDrawable
import app.graphics.RingPathBuilder
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Progress is a fraction where 1 is a full circle; at 0.98 or more the ring plays its completion
 * animation instead of showing the text.
 */
class RingProgressDrawable(ctx: Context, private val progress: Float, private val centreText: String):
    AnimatedDrawable()
{
    private val trailColour = ThemeResolver.resolveColour(R.attr.bigRingTrailColour, ctx)
    private val progressColour = ThemeResolver.resolveColourRes(R.color.green_800, ctx)
    private val insetPx = DimenUtils.dpToPxRounded(1, ctx)
    private val tickInsetPx = DimenUtils.dpToPxRounded(48, ctx)

    private val trackPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColour(R.attr.bigRingTrackColour, ctx)
        style = Paint.Style.STROKE
    }

    private val progressPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = ThemeResolver.resolveColour(R.attr.bigRingTextColour, ctx)
        textAlign = Paint.Align.CENTER
        textSize = DimenUtils.dpToPx(17.0f, ctx)
    }

    private val tickPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = progressColour
        strokeCap = Paint.Cap.SQUARE
        strokeJoin = Paint.Join.MITER
    }

    // Round dot at the leading edge of the ring
    private val dotPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.green_800, ctx)
        style = Paint.Style.FILL
    }

    // Stroked arrowhead drawn on the dot (rotated to point in the direction of travel)
    private val arrowPaint = Paint().apply {
        isAntiAlias = true
        color = ThemeResolver.resolveColourRes(R.color.white, ctx)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.SQUARE
        strokeJoin = Paint.Join.ROUND
    }

    // Draws the ring arc and background track circle.
    private fun drawRing(
        centreX: Float,
        centreY: Float,
        size: Float,
        progressAngle: Float,
        tickStart: Float,
        canvas: Canvas
    ) {
        // Leave a small margin around the ring.
        val size2 = size - 0.057499997f * size
        // With the margin, size2 is 0.9425 of the half-side, so for size 100 the ring is 11.78
        // wide and centred at radius 88.2.
        val ringWidth = 0.125f * size2
        val ringRadius = size2 - ringWidth / 2

        // The track is drawn first and narrower, so the progress arc covers it fully where they
        // overlap.
        trackPaint.strokeWidth = ringWidth * 0.8f
        canvas.drawCircle(centreX, centreY, ringRadius, trackPaint)

        // The ring's colour shifts from the trail colour to the progress colour when ending.
        progressPaint.color = ColourInterpolator.mixArgb(trailColour, progressColour, tickStart)

        progressPaint.strokeWidth = ringWidth
        // Starting at 270 degrees puts zero progress at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(
            centreX - ringRadius,
            centreY - ringRadius,
            centreX + ringRadius,
            centreY + ringRadius,
            270f,
            progressAngle,
            false,
            progressPaint
        )
    }

    // Draws the leading-edge knob (disk + arrowhead). Scale < 1 means the knob is retracting; hidden at 0.
    private fun drawKnob(scale: Float, centreX: Float, centreY: Float, size: Float, progressAngle: Float, canvas: Canvas) {
        // For size 100 the dot radius is 12 and its centre sits at radius 88, close to the ring's
        // centre radius.
        val dotRadius = size * 0.12f

        // Angle from north, converted to standard maths angle (east = 0, clockwise)
        val theta = (progressAngle - 90) * 2.0 * Math.PI / 360.0

        // Dot centre: halfway between inner and outer edges of the ring
        val trackRadius = size - dotRadius
        val dotX = (centreX + trackRadius * cos(theta)).toFloat()
        val dotY = (centreY + trackRadius * sin(theta)).toFloat()

        // Draw dot
        canvas.drawCircle(dotX, dotY, dotRadius * scale, dotPaint)

        // Draw arrowhead pointing forward
        val perp = theta + Math.PI / 2.0  // 90° clockwise from the radial direction (= forward)

        // Arrowhead centre, shifted slightly backwards from the dot centre
        val arrowTipDist = 0.042 * (dotRadius * scale).toDouble()
        val arrowNeckX = dotX - (arrowTipDist * cos(perp)).toFloat()
        val arrowNeckY = dotY - (arrowTipDist * sin(perp)).toFloat()

        // Distance from the arrowhead centre to its three points
        val halfBaseDist = (dotRadius * scale).toDouble() * 0.42

        // The three points lie 120 degrees apart around the neck, with the middle one pointing
        // forward, giving an open chevron.
        val arrowPath = Path().apply {
            moveTo(
                (halfBaseDist * cos(perp - 2 * Math.PI / 3)).toFloat() + arrowNeckX,
                (halfBaseDist * sin(perp - 2 * Math.PI / 3)).toFloat() + arrowNeckY
            )
            lineTo(
                (halfBaseDist * cos(perp)).toFloat() + arrowNeckX,
                (halfBaseDist * sin(perp)).toFloat() + arrowNeckY
            )
            lineTo(
                arrowNeckX + (halfBaseDist * cos(perp + 2 * Math.PI / 3)).toFloat(),
                arrowNeckY + (halfBaseDist * sin(perp + 2 * Math.PI / 3)).toFloat()
            )
        }

        // The arrowhead's stroke shrinks as the knob retracts
        arrowPaint.strokeWidth = 0.022f * size * scale
        canvas.drawPath(arrowPath, arrowPaint)
    }

    // Draws the centre text, supporting multi-line strings
    private fun drawCentreText(centreX: Float, centreY: Float, canvas: Canvas) {
        val textHeight = -textPaint.ascent() + textPaint.descent()
        // This baseline centres one line's ascent-to-descent box on the centre point.
        val textBaseline = -textPaint.ascent() - 0.5F * (-textPaint.ascent() + textPaint.descent())
        val lines = centreText.split("\n")
        // Moving up by half the extra lines keeps the whole block centred vertically, so three
        // lines start one line height above one line.
        val firstLineY = textBaseline - (lines.size - 1) / 2.0F * textHeight

        lines.forEachIndexed { index, line ->
            val y = centreY + firstLineY + index * textHeight
            canvas.drawText(line, centreX, y, textPaint)
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = copyBounds()
        bounds.inset(insetPx, insetPx)
        val centreX = bounds.exactCenterX()
        val centreY = bounds.exactCenterY()
        // Size is the radius that fits the smaller side, so the ring stays circular in non-square
        // bounds.
        val size = 0.5F * min(bounds.width(), bounds.height()).toFloat() // Draw to the smaller side

        // Negative progress is clamped to zero so the arc never sweeps backwards.
        val progressAngle = max(0f, progress * 360.0f) * animationProgress()
        val disappearing = progress >= 0.98f
        // The tick ramps in from 80 percent of the animation, before the knob starts shrinking at
        // 96 percent.
        val tickProgress = if (disappearing) Easing.rampFrom(animationProgress(), 0.8f) else 0f
        val tickStart = if (disappearing) Easing.rampFrom(animationProgress(), 0.96f) else 0f

        drawRing(centreX, centreY, size, progressAngle, tickStart, canvas)

        // The knob retracts from scale 1 at tickStart 0 and is skipped once tickStart reaches 1.
        if (tickStart < 1) {
            drawKnob(1 - tickStart, centreX, centreY, size, progressAngle, canvas)
        }

        if (!disappearing && centreText.isNotEmpty()) {
            drawCentreText(centreX, centreY, canvas)
        }

        if (tickProgress > 0) {
            // This insets the bounds that were already inset earlier, so the tick is drawn well
            // inside the ring.
            bounds.inset(tickInsetPx, tickInsetPx)
            val path = RingPathBuilder.buildTickPath(bounds, tickProgress)
            tickPaint.strokeWidth = size * 0.1f
            canvas.drawPath(path, tickPaint)
        }
    }

    companion object
}
