package ch.jalvoria.goigoi.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A floating action button that is shown or hidden (animated) through one call.
 */
class FloatingActionBtn(ctx: Context, attrs: AttributeSet?) : FloatingActionButton(ctx, attrs) {
    fun setShown(shown: Boolean = true) {
        if (shown) show() else hide()
    }
}
