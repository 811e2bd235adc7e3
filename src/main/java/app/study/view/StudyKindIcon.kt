/*
 * Draws a round icon for one study kind. draw() takes the centre and half the shorter side of the
 * bounds, paints a bubble whose radius follows progress(), and then hands off to the drawing
 * routine for the kind. Each routine scales a fixed table of relative points with scaleP and reads
 * the result by position, so the index pairs in a routine must match the order of its table. The
 * icon colour is recomputed on every draw by mixing a themed colour with white by progress().
 * Kinds that have no routine show only the bubble.
 */
package app.study.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import app.graphics.ColourInterpolator
import app.graphics.AnimatedDrawable
import app.study.StudyKind
import app.util.DimenUtils
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R
import kotlin.math.min

class StudyKindIcon(ctx: Context, private val studyKind: StudyKind): AnimatedDrawable() {
    private val inset = DimenUtils.dpToPx(24f, ctx)
    private val strokeWidth = DimenUtils.dpToPx(2.5f, ctx)
    private val outlineWidth = DimenUtils.dpToPx(1f, ctx)
    private val bubbleColour = ThemeResolver.resolveColour(R.attr.bubbleBgColour, ctx)
    /**
     * Kept as an interpolator rather than a packed colour so that currentIconColour can mix it
     * with white on each frame.
     */
    private val brightColour = ThemeResolver.resolveAttrInterpolator(R.attr.iconBrightColour, ctx)
    private val accentColour = ThemeResolver.resolveColourRes(R.color.green_800, ctx)
    private val fillColour = ColourInterpolator.white().toArgb()
    private val outlineColour = ColourInterpolator(0f, 0f, 0f, 0.1f).toArgb()

    private fun drawBubble(canvas: Canvas, cx: Float, cy: Float, r: Float) {
        // Nothing is drawn at zero or negative progress. Otherwise the radius scales with
        // progress, so r=100 at progress 0.5 gives a circle of radius 50.
        if (progress() <= 0f) return
        val p = Paint().also {
            it.color = bubbleColour
            it.style = Paint.Style.FILL
        }
        canvas.drawCircle(cx, cy, r * progress(), p)
    }

    /**
     * Draws the body circle in the icon colour, then an accent wedge, rectangle and quad, and
     * finally an accent outline of the circle over everything else.
     */
    private fun drawChallenge(canvas: Canvas, cx: Float, cy: Float, r: Float) {
        val p = Paint().also {
            it.color = currentIconColour()
            it.style = Paint.Style.FILL
            it.strokeWidth = strokeWidth
            it.strokeCap = Paint.Cap.ROUND
            it.isAntiAlias = true
        }

        // Main circle
        val rc = r * 0.45f
        canvas.drawCircle(cx, cy, rc, p)

        // Wedge in accent colour
        p.color = accentColour
        // Android measures angles clockwise from the 3 o'clock direction, so -90° starts at 12
        // o'clock and the sweep covers 60° towards 2 o'clock. useCenter=true turns the arc into a
        // pie slice.
        canvas.drawArc(cx - 0.35f * r, cy - 0.35f * r, cx + 0.35f * r, cy + 0.35f * r, -90f, 60f, true, p)

        // Rect on top and quad on the side
        val bp = scaleP(challengePoints, cx, cy, r)
        canvas.drawRect(bp[0], bp[1], bp[2], bp[3], p)
        Path().also { path ->
            path.moveTo(bp[4], bp[5])
            path.lineTo(bp[6], bp[7])
            path.lineTo(bp[8], bp[9])
            path.lineTo(bp[10], bp[11])
            path.close()
            canvas.drawPath(path, p)
        }

        // Main circle outline
        p.style = Paint.Style.STROKE
        // The stroke keeps the accent colour that was set for the wedge.
        canvas.drawCircle(cx, cy, rc, p)
    }

    /**
     * Draws a filled sheet outlined in accent, plus two accent polylines for the edges of the
     * sheets beneath it.
     */
    private fun drawFlipThrough(canvas: Canvas, cx: Float, cy: Float, r: Float) {
        val p = Paint().also {
            it.color = currentIconColour()
            it.style = Paint.Style.FILL
            it.strokeWidth = strokeWidth
            it.strokeCap = Paint.Cap.ROUND
            it.isAntiAlias = true
        }

        val lp = scaleP(flipThroughPoints, cx, cy, r)

        // Front quad, filled and outlined
        val path = Path().also { path ->
            path.moveTo(lp[18], lp[19])
            path.lineTo(lp[8], lp[9])
            path.lineTo(lp[10], lp[11])
            path.lineTo(lp[16], lp[17])
            path.close()
        }
        // The fill goes first so that the accent stroke drawn next lies on top of its edge.
        canvas.drawPath(path, p)

        p.style = Paint.Style.STROKE
        p.color = accentColour
        canvas.drawPath(path, p)

        // Edges below it
        canvas.drawLine(lp[0], lp[1], lp[2], lp[3], p)
        canvas.drawLine(lp[2], lp[3], lp[12], lp[13], p)
        canvas.drawLine(lp[4], lp[5], lp[6], lp[7], p)
        canvas.drawLine(lp[6], lp[7], lp[14], lp[15], p)
    }

    /**
     * Painter's order matters here: the bars, then the card that hides their middle, then the body
     * over the card's bottom, then its accent interior, then the dots.
     */
    private fun drawSpelling(canvas: Canvas, cx: Float, cy: Float, r: Float) {
        val p = Paint().also {
            it.color = accentColour
            it.style = Paint.Style.FILL
            it.strokeCap = Paint.Cap.ROUND
            it.isAntiAlias = true
        }

        val sp = scaleP(spellingPoints, cx, cy, r)

        // Three bars behind the card
        canvas.drawRect(sp[36], sp[37], sp[38], sp[39], p)
        canvas.drawRect(sp[40], sp[41], sp[42], sp[43], p)
        canvas.drawRect(sp[44], sp[45], sp[46], sp[47], p)

        // The card, with outline
        p.color = fillColour
        canvas.drawRect(sp[32], sp[33], sp[34], sp[35], p)
        p.color = outlineColour
        p.style = Paint.Style.STROKE
        p.strokeWidth = outlineWidth
        canvas.drawRect(sp[32], sp[33], sp[34], sp[35], p)

        // Body
        canvas.drawPath(
            Path().also { path ->
                path.moveTo(sp[0], sp[1])
                path.lineTo(sp[2], sp[3])
                path.lineTo(sp[4], sp[5])
                path.lineTo(sp[6], sp[7])
                path.lineTo(sp[8], sp[9])
                path.lineTo(sp[10], sp[11])
                path.lineTo(sp[12], sp[13])
                path.lineTo(sp[14], sp[15])
                path.lineTo(sp[16], sp[17])
                path.lineTo(sp[18], sp[19])
                path.lineTo(sp[20], sp[21])
                path.lineTo(sp[22], sp[23])
                // The oval spans from pair 0 to pair 11 at the same y (-0.18), 0.1·r above and
                // below it. Starting at 0° and sweeping 180° clockwise, the arc runs from the
                // right end through the bottom to the left end, so the top edge dips into the
                // body.
                path.arcTo(sp[0], sp[1] - 0.1f * r, sp[22], sp[1] + 0.1f * r, 0f, 180f, false)
                path.close()
            },
            p.also {
                it.color = currentIconColour()
                it.style = Paint.Style.FILL
            }
        )
        // Both arguments are evaluated before drawPath runs, so the paint is already switched to
        // an accent stroke when the rebuilt outline is drawn.
        canvas.drawPath(
            Path().also { path ->
                path.moveTo(sp[0], sp[1])
                path.lineTo(sp[2], sp[3])
                path.lineTo(sp[4], sp[5])
                path.lineTo(sp[6], sp[7])
                path.lineTo(sp[8], sp[9])
                path.lineTo(sp[10], sp[11])
                path.lineTo(sp[12], sp[13])
                path.lineTo(sp[14], sp[15])
                path.lineTo(sp[16], sp[17])
                path.lineTo(sp[18], sp[19])
                path.lineTo(sp[20], sp[21])
                path.lineTo(sp[22], sp[23])
                path.arcTo(sp[0], sp[1] - 0.1f * r, sp[22], sp[1] + 0.1f * r, 0f, 180f, false)
                path.close()
            },
            p.also {
                it.color = accentColour
                it.style = Paint.Style.STROKE
                it.strokeWidth = strokeWidth
            }
        )

        // Lower part
        canvas.drawPath(
            Path().also { path ->
                path.moveTo(sp[24], sp[25])
                path.lineTo(sp[26], sp[27])
                path.lineTo(sp[28], sp[29])
                path.lineTo(sp[30], sp[31])
                path.close()
            },
            p.also { it.style = Paint.Style.FILL }
        )

        // Rows of dots
        p.color = currentIconColour()

        // Dots are 0.08·r wide and 0.05·r tall and repeat every 0.12·r. For example, five dots
        // from cx-0.28r end at cx+0.28r, so the row is centred.
        val y1 = cy + 0.15f * r
        val y2 = y1 + 0.05f * r
        for (i in 0..< 5) {
            val offs = i * r * 0.12f
            val x = cx - 0.28f * r + offs
            canvas.drawOval(x, y1, x + 0.08f * r, y2, p)
        }

        val m = r * 0.08f
        // Six dots from cx-0.34r end at cx+0.34r, one step of m lower than the first row.
        for (i in 0..< 6) {
            val offs = i * r * 0.12f
            val x = offs + (cx - 0.34f * r)
            canvas.drawOval(x, y1 + m, x + m, y2 + m, p)
        }

        // Last row: two dots at each end, joined by a bar
        run {
            val top = y1 + m + m
            val bottom = y2 + m + m
            val left1 = cx - 0.32f * r
            val right1 = left1 + m
            canvas.drawOval(left1, top, right1, bottom, p)
            val left2 = left1 + 0.12f * r
            val right2 = right1 + 0.12f * r
            canvas.drawOval(left2, top, right2, bottom, p)
            val right4 = cx + 0.32f * r
            val left4 = right4 - m
            canvas.drawOval(left4, top, right4, bottom, p)
            val left3 = left4 - 0.12f * r
            val right3 = right4 - 0.12f * r
            canvas.drawOval(left3, top, right3, bottom, p)
            canvas.drawRect((left2 + right2) / 2, top, (left3 + right3) / 2, bottom, p)
        }
    }

    private fun currentIconColour(): Int {
        // The colour is read at draw time, so it follows the animation without being cached.
        return brightColour.mix(ColourInterpolator.white(), progress()).toArgb()
    }

    // Maps the relative coord pairs to canvas coords around (cx, cy)
    private fun scaleP(points: Array<Float>, cx: Float, cy: Float, r: Float): List<Float> {
        // Even indices are x and odd ones are y. With cx=200, cy=300 and r=100, the pair (0.5,
        // 0.45) maps to (250, 345), and table values of ±1 reach the full radius.
        return points.mapIndexed { i, v -> if (i % 2 == 0) v * r + cx else v * r + cy }
    }

    override fun draw(canvas: Canvas) {
        // copyBounds returns a copy, so later changes to r leave the drawable's own bounds alone.
        val r = copyBounds()
        val cx = r.centerX().toFloat()
        val cy = r.centerY().toFloat()
        // Half the shorter side keeps the icon inside non-square bounds. For example, 200×120
        // bounds give a radius of 60.
        val radius = min(r.width(), r.height()) / 2f

        // The bubble is drawn first so the kind's shapes sit on top of it.
        drawBubble(canvas, cx, cy, radius)

        r.inset(inset.toInt(), inset.toInt())

        when (studyKind) {
            StudyKind.FLIP_THROUGH -> drawFlipThrough(canvas, cx, cy, radius)
            StudyKind.SPELLING -> drawSpelling(canvas, cx, cy, radius)
            StudyKind.CHALLENGE -> drawChallenge(canvas, cx, cy, radius)
            else -> {}
        }
    }

    /**
     * The tables are shared by every instance. Each routine addresses them by fixed indices, so
     * entries must not be inserted or reordered.
     */
    companion object {
        // x and y coord pairs relative to size=2; center=(0,0)
        private val flipThroughPoints = arrayOf(
            -0.52f, 0.16f,
            0.12f, 0.47f,
            -0.52f, 0f,
            0.12f, 0.31f,
            -0.52f, -0.16f,
            0.12f, 0.15f,
            0.53f, 0.14f,
            0.53f, -0.02f,
            0.53f, -0.18f,
            -0.11f, -0.49f,
        )

        // x and y coord pairs relative to size=2; center=(0,0)
        private val spellingPoints = arrayOf(
            -0.18f, -0.18f,
            -0.3f, -0.18f,
            -0.39f, 0f,
            -0.39f, 0.1f,
            -0.5f, 0.39f,
            -0.5f, 0.45f,
            0.5f, 0.45f,
            0.5f, 0.39f,
            0.39f, 0.1f,
            0.39f, 0f,
            0.3f, -0.18f,
            0.18f, -0.18f,
            -0.31f, 0.1f,
            0.31f, 0.1f,
            0.4f, 0.4f,
            -0.4f, 0.4f,
            -0.28f, -0.45f,  // card: left top
            0.28f, -0.05f,  // card: right bottom
            -0.34f, -0.25f,
            0.34f, -0.11f,
            -0.44f, -0.27f,
            -0.39f, -0.09f,
            0.39f, -0.27f,
            0.44f, -0.09f,
        )

        // x and y coord pairs relative to size=2; center=(0,0)
        private val challengePoints = arrayOf(
            -0.1f, -0.53f,
            0.1f, -0.45f,
            0.36f, -0.37f,
            0.46f, -0.25f,
            0.41f, -0.19f,
            0.33f, -0.34f,
        )
    }
}
