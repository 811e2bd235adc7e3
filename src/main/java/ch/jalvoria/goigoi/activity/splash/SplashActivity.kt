/*
 * Shows an animated logo while the vocabulary store, preferences and study manager are set up on a
 * background thread, then opens WelcomeActivity and closes itself. onCreate checks whether those
 * three are already initialized: if so the logo is drawn at its final state, otherwise a
 * two-second linear animation drives the drawable's progress. onResume starts the loading thread
 * once. That thread initializes the stores, saves and refreshes scores, and when the splash is
 * animating it waits until at least 2100 ms have passed since loading began.
 */
package ch.jalvoria.goigoi.activity.splash

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import boot.MainThreadCheck
import ch.jalvoria.goigoi.activity.welcome.WelcomeActivity
import ch.jalvoria.goigoi.ja_free.R
import app.course.VocabStore
import app.study2.StudyManager
import splashview.LogoDrawable
import splashview.SplashBinding
import app.study.Preferences

@SuppressLint("CustomSplashScreen")
class SplashActivity: AppCompatActivity() {
    private lateinit var bindings: SplashBinding
    private var animateSplash = true
    private var loadingStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        MainThreadCheck.assertMainThread(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)

        val ctx = applicationContext
        bindings = SplashBinding(this)

        // When all three are already initialized, the loading thread has little left to do, so the
        // logo is shown finished rather than animated.
        val dataPreloaded = VocabStore.isLoaded() &&
            StudyManager.hasInstance &&
            Preferences.isInitialized()
        val d = LogoDrawable(ctx)
        bindings.root.setImageDrawable(d)

        if (dataPreloaded) {
            // No animation
            d.progress = 1f
            bindings.root.invalidate()
            // Also tells loadInBackground to skip its minimum wait.
            animateSplash = false
        } else {
            animateSplash = true

            var animator = ValueAnimator.ofFloat(0f, 1f)
            // Each frame sets progress from 0 to 1 and invalidates the view so it redraws; with
            // the linear interpolator progress is 0.5 at 1000 ms.
            animator.addUpdateListener { d.progress = (it.animatedValue as Float); bindings.root.invalidate() }
            animator.duration = 2000
            animator.interpolator = LinearInterpolator()
            animator.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading starts on the first resume only, so returning to this screen before it finishes
        // starts no second loading thread.
        if (!loadingStarted) startLoading()
    }

    private fun startLoading() {
        loadingStarted = true
        Thread { loadInBackground(this, this) }.start()
    }

    companion object {
        /**
         * startLoading passes the same activity as both act and self.
         */
        private fun loadInBackground(act: SplashActivity, self: AppCompatActivity) {
            val t0 = System.currentTimeMillis()
            val ctx = act.applicationContext
            VocabStore.getOrCreate(ctx)
            Preferences.getInstance(ctx)
            val studyMgr = StudyManager.getInstance(ctx)
            studyMgr.save()
            studyMgr.refreshScores()

            if (act.animateSplash) {
                val t1 = System.currentTimeMillis()
                val d = t1 - t0
                // The 2000 ms animation plus a 100 ms margin; loading that took 700 ms sleeps 1400
                // ms, while 2500 ms gives a negative remainder and no sleep.
                val minTime = 2000 + 100
                val remaining = minTime - d

                Log.d("SplashActivity", "Done after ${d / 1000f}s")

                // Keep the splash screen up until the animation has had time to finish
                if (remaining > 0) {
                    try {
                        // An interruption only ends the wait early; navigation still follows.
                        Thread.sleep(remaining)
                    } catch (e: InterruptedException) {}
                }
            }

            val newAct = Intent(self, WelcomeActivity::class.java)
            act.startActivity(newAct)
            // Finishing after starting WelcomeActivity removes the splash from the back stack.
            self.finish()
        }
    }
}
