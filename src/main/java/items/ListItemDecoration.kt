package items

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

/**
 * Draws the sheet that the rows of a topic list sit on, so the topic image behind the list does not
 * show through them. The sheet starts below the header's picture frame (whose bottom band, the
 * sheet's head, TopicHeaderDrawable draws) or, once the header has scrolled away, at the first row,
 * and fills the list's whole width down to its bottom.
 */
class ListItemDecoration(ctx: Context): RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        color = ThemeResolver.resolveColour(R.attr.topicSheetHeadColour, ctx)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // An empty list draws no sheet at all.
        val first = parent.getChildAt(0) ?: return
        val frame = first.findViewById<View>(R.id.bgnd_frame)
        // translationY is included so that the sheet follows a row that is being animated. When
        // the first row has no picture frame, which happens once the header has scrolled away, the
        // sheet starts at that row's top.
        val top = first.top + first.translationY + (frame?.bottom ?: 0)
        c.drawRect(0f, top, parent.width.toFloat(), parent.height.toFloat(), paint)
    }
}
