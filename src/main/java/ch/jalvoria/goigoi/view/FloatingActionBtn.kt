package ch.jalvoria.goigoi.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * A floating action button with a word beside its icon that is shown or hidden (animated) through one call.
 */
class FloatingActionBtn(ctx: Context, attrs: AttributeSet?) : ExtendedFloatingActionButton(ctx, attrs) {
    /**
     * Defaults to true, so setShown() alone shows the button; false hides it.
     */
    fun setShown(shown: Boolean = true) {
        if (shown) show() else hide()
    }
}
