package app.study

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.util.DimenUtils
import app.util.ThemeResolver
import ch.jalvoria.goigoi.ja_free.R

class ListItemViews(private val inflater: LayoutInflater, private val root: ViewGroup) {
  /**
   * Adds list item 1 to root, a one-line entry with an icon.
   *
   * @param icon References an icon (an R.drawable.* id).
   * @param primaryText The displayed label of the item.
   * @param onClick The callback invoked on click.
   */
  fun addListItem(icon: Int, primaryText: String, onClick: () -> Unit) {
    val ctx = root.context
    // Passing root with attachToRoot false lets the root's LayoutParams apply to the item while
    // leaving the explicit addView below in charge of adding it.
    val view = inflater.inflate(R.layout.my_list_item_1, root, false)

    view.setOnClickListener {
      invokeClick(onClick, view)
    }

    root.addView(view)

    // The same 32dp value serves as both the gap between icon and label and the icon's width.
    val pad = DimenUtils.dpToPxRounded(32, ctx)
    val h = DimenUtils.dpToPxRounded(8, ctx)
    val w = DimenUtils.dpToPxRounded(32, ctx)
    // Icon of size w, offset by h from the left edge
    val iconDrawable = ContextCompat.getDrawable(ctx, icon)?.apply { bounds = Rect(h, 0, w + h, w) }
    val colour = ThemeResolver.resolveColour(R.attr.decorativeIconTintColour, ctx)
    val iconTint = ColorStateList.valueOf(colour)

    view.findViewById<TextView>(R.id.primary_text).apply {
      text = primaryText
      setCompoundDrawables(iconDrawable, null, null, null)
      // SRC_IN keeps the icon's shape but replaces its colours with the theme tint, so one
      // drawable follows the attribute colour.
      TextViewCompat.setCompoundDrawableTintMode(this, PorterDuff.Mode.SRC_IN)
      TextViewCompat.setCompoundDrawableTintList(this, iconTint)
      compoundDrawablePadding = pad
    }
  }

  /**
   * Adds list item 2 to root, a two-line entry.
   *
   * @param primaryText First line
   * @param secondaryText Second line
   */
  fun addTwoLineItem(primaryText: String, secondaryText: String) {
    val view = inflater.inflate(R.layout.my_list_item_2, root, false)
    root.addView(view)
    view.findViewById<TextView>(R.id.primary_text).text = primaryText
    view.findViewById<TextView>(R.id.secondary_text).text = secondaryText
  }

  /**
   * Adds list item 2F to root, a two-line entry with furigana support.
   *
   * @param primaryText First line (may have furigana)
   * @param secondaryText Second line
   */
  fun addFuriganaItem(primaryText: CharSequence, secondaryText: String) {
    val view = inflater.inflate(R.layout.my_list_item_2_furigana, root, false)
    root.addView(view)
    view.findViewById<TextView>(R.id.primary_text).text = primaryText
    view.findViewById<TextView>(R.id.secondary_text).text = secondaryText
  }

  /**
   * Adds list item 3F to root, a three-line entry with furigana support. Falls back to item 2F
   * when the third line is empty.
   *
   * @param primaryText First line
   * @param secondaryText Second line
   * @param tertiaryText Third line
   */
  fun addThreeLineItem(primaryText: CharSequence, secondaryText: String, tertiaryText: CharSequence) {
    // An empty third line would leave a blank row, so the shorter furigana layout is used instead.
    if (tertiaryText.isEmpty()) {
      addFuriganaItem(primaryText, secondaryText)
    } else {
      val view = inflater.inflate(R.layout.my_list_item_3_furigana, root, false)
      root.addView(view)
      view.findViewById<TextView>(R.id.primary_text).text = primaryText
      view.findViewById<TextView>(R.id.secondary_text).text = secondaryText
      view.findViewById<TextView>(R.id.tertiary_text).text = tertiaryText
    }
  }

  fun addHeader(strResId: Int) {
    // If the root has no context, the header is left out rather than failing.
    val ctx = root.context ?: return
    addSubheader(ctx.getString(strResId))
  }

  fun addSubheader(caption: String) {
    val view = inflater.inflate(R.layout.bottom_sheet_subheader, root, false)
    root.addView(view)
    val label = view.findViewById<TextView>(R.id.label)
    label.text = caption
  }

  /**
   * Every click passes through here, and only the callback is run. The view argument is not used.
   */
  private fun invokeClick(onClick: () -> Unit, view: View) {
    onClick()
  }
}
