/*
 * Looks up the activity's root_view ImageView once; a missing view throws.
 */
package splashview

import android.app.Activity
import android.widget.ImageView
import ch.jalvoria.goigoi.ja_free.R

class SplashBinding(activity: Activity) {
    val root = activity.findViewById<ImageView>(R.id.root_view)!!
}
