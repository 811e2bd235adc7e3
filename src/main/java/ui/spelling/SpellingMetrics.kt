package ui.spelling

import android.app.Activity
import app.util.DimenUtils
import ch.jalvoria.goigoi.ja_free.R

class SpellingMetrics(activity: Activity) {
    /**
     * Vertical spacing between elements. Used between the answer sections.
     **/
    val spacing = DimenUtils.getThemeDimen(R.attr.spellingElementSpacing, activity)
    /**
     * Lower bound of the top inset of the sections.
     **/
    val minTopInset = DimenUtils.dpToPx(56F, activity)

    /**
     * Size for chip text.
     **/
    val bigTextSize = DimenUtils.spToPx(24F, activity.applicationContext)
    val smallTextSize = DimenUtils.spToPx(22F, activity.applicationContext) // for single kana characters
}
