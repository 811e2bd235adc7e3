package study

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.course.VocabStore
import app.course.VocabUnit
import app.span.StackedTextSpan
import app.study.Repetition
import app.study.StudySettings
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A getter, so every use gets the application of the current test.
 */
val ctx get() = RuntimeEnvironment.getApplication()

fun loadUnyt(id: String): VocabUnit {
    val store = VocabStore.getOrCreate(ctx)
    // Words are loaded before the unit is handed out; an unknown id fails on the !!.
    return store.findUnit(id)!!.also { store.loadUnitIfNecessary(it, ctx) }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The settings as ToggleController writes them for the learner's toggles (its fields are crossed). */
fun toggles(word: Boolean, romaji: Boolean, kana: Boolean, translation: Boolean = false) = StudySettings().apply {
    furigana = word; primaryForm = romaji; this.romaji = kana; this.translation = translation
    howToStudy = Repetition.EACH_ONCE
}

/** Runs [send] on a launcher activity and starts the activity from the Intent it fired. */
fun <T : Activity> open(cls: Class<T>, send: (Activity) -> Unit): ActivityController<T> {
    // A plain activity whose started Intents Robolectric records.
    val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    send(launcher)
    val intent = shadowOf(launcher).nextStartedActivity
    // Fails if [send] started some other activity.
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().also { idle() }
}

/** Furigana markup as the learner reads it: base(reading), or only the base without a reading. */
fun furi(s: String) = Regex("【(.*?)：(.*?)】").replace(s) { m ->
    m.groupValues[1] + if (m.groupValues[2].isEmpty()) "" else "(${m.groupValues[2]})"
}

/** What a text view draws: markup must be covered by stacked spans, else it would show raw. */
fun seen(t: CharSequence): String {
    // Each 【 opens one markup, e.g. "【猫：ねこ】" reads as "猫(ねこ)", and an empty reading leaves only
    // the base.
    val marks = Regex("【").findAll(t).count()
    // A plain String has no spans, so any markup in it fails here.
    assertEquals(t.toString(), marks, (t as? Spanned)?.getSpans(0, t.length, StackedTextSpan::class.java)?.size ?: 0)
    return furi(t.toString())
}

/**
 * True only for a shown TextView with exactly this text, searched through the whole view tree.
 */
fun showsText(v: View, s: String): Boolean = when (v) {
    is TextView -> v.isShown && v.text.toString() == s
    is ViewGroup -> (0 until v.childCount).any { showsText(v.getChildAt(it), s) }
    else -> false
}
