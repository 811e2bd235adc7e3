/*
 * Acts on each reported header height. It picks a status bar colour by comparing the height with
 * threshold, then moves the topic image by a share of that height.
 */
package app.topic.ui

import android.content.Context
import android.view.Window
import android.widget.ImageView
import app.course.Deck
import app.graphics.TopicImageAnimator
import app.study.RecyclerScrollHelper.ScrollBehaviour
import app.util.DeviceUtils
import app.util.ThemeResolver

class TopicSheetCallback(
    topic: Deck,
    ctx: Context, // for reading themes
    private val topicImage: TopicImageAnimator,
    private val topicImageView: ImageView,
    private val threshold: Int,
    private val window: Window,
): ScrollBehaviour() {
    /**
     * Topics without a title use the theme's status bar colour; other topics use their own colour.
     */
    private val statusBarColor = if (topic.title.isEmpty()) {
        ThemeResolver.resolveAttrInterpolator(android.R.attr.statusBarColor, ctx)
    } else {
        topic.colour
    }

    private val navigationBarColor = ThemeResolver.resolveAttrInterpolator(
        android.R.attr.navigationBarColor, ctx)

    override fun onHeaderHeight(height: Int) {
        // Heights above threshold switch to the theme's navigation bar colour.
        val colour = if (height > threshold) {
            navigationBarColor
        } else {
            statusBarColor
        }

        DeviceUtils.setStatusBarColour(colour.toArgb(), colour.isDark, window)

        // For a height of 200, floatOffset is 84, the animator offset is 116 and the view moves up
        // by 84 pixels.
        val floatOffset = height * 0.42f
        topicImage.setOffset(height - floatOffset.toInt())
        topicImageView.translationY = -floatOffset
        topicImageView.invalidate()
    }
}
