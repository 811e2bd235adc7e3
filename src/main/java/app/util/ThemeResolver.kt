/*
 * Gathers theme and resource lookups: colours from attributes or colour resources, dimensions,
 * string arrays and spinner adapters built from them.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import app.graphics.ColourInterpolator
import ch.jalvoria.goigoi.ja_free.R

/**
 * Reads values from the app theme and resources.
 */
object ThemeResolver {
    fun applyTheme(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }

    /** The colour that a theme attribute holds, as ARGB. */
    fun resolveColour(attr: Int, ctx: Context): Int {
        val value = TypedValue()
        ctx.theme.resolveAttribute(attr, value, true)
        // An attribute that resolves to a colour resource is read through ContextCompat; otherwise
        // the value's raw data holds the colour itself.
        return if (value.resourceId != 0) ContextCompat.getColor(ctx, value.resourceId) else value.data
    }

    fun resolveColourRes(colour: Int, ctx: Context) = ContextCompat.getColor(ctx, colour)

    fun resolveAttrInterpolator(attr: Int, ctx: Context) = ColourInterpolator.fromArgb(resolveColour(attr, ctx))

    fun resolveDimen(attr: Int, activity: Activity): Float {
        val value = TypedValue()
        activity.theme.resolveAttribute(attr, value, true)
        // getDimension converts the attribute's unit, for example dp, to pixels with the
        // activity's display metrics.
        return value.getDimension(activity.resources.displayMetrics)
    }

    fun resolveStringArray(res: Int, ctx: Context): Array<String> = ctx.resources.getStringArray(res)

    /** A spinner adapter over the given texts. */
    fun adapterFor(items: Array<String>, ctx: Context) =
        ArrayAdapter(ctx, android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    /**
     * Loads the string array first, then builds the same spinner adapter as the array overload.
     */
    fun adapterFor(res: Int, ctx: Context) = adapterFor(resolveStringArray(res, ctx), ctx)
}
