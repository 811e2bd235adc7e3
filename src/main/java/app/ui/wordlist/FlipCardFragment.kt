/*
 * Shows one vocabulary flip card as five stacked text rows plus a middle gap, and fades and slides
 * the rows between a front and a back side. newInstance packs the unit, word, phrase and sentence
 * indices and the study toggles into arguments. onCreateView reads them back, builds a WordEntry,
 * binds the rows in one of two orders depending on translation study, and hides every row. The
 * first global layout records each row's height, after which showSide works out which rows are
 * visible and the vertical offsets that close up hidden rows and centre the rest. Callers flip the
 * card through setSide, which animates from the rows' current alpha and offset.
 */
package app.ui.wordlist

import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.graphics.Easing
import app.course.VocabStore
import app.course.VocabUnit
import app.study.StudySettings
import app.study2.StudyManager
import app.study3.StudyItem
import app.span.SpannableBuilder
import app.span.StackedTextSpan
import app.span.toSpannableWithOptions
import app.util.DeviceUtils
import app.util.ScreenSize
import ch.jalvoria.goigoi.ja_free.R
import furigana.isHiragana
import furigana.isKana
import furigana.isKatakana
import furigana.isNumeral
import furigana.isSymbol
import kotlin.math.min

/**
 * This fragment displays one flip card and switches between its front and back side.
 */
class FlipCardFragment: Fragment()
{
    /**
     * FRONT hides rows three to five and the middle gap; BACK allows every row whose text is
     * non-empty.
     */
    enum class Side { FRONT, BACK }

    // Row style, set in onCreateView
    private lateinit var values: RowStyle

    // Set in onCreateView
    private lateinit var studyManager: StudyManager

    // Set in onCreateView
    private lateinit var unyt: VocabUnit

    // Data about the word, set in onCreateView
    private lateinit var data: WordEntry

    // Settings for the card, set in onCreateView
    private val settings = StudySettings()

    // Views and their measured heights, set in onCreateView and on the first layout
    private lateinit var bindings: WordRowHolder
    /**
     * Full heights of the five rows in layout order, captured once after the first layout; until
     * then they are zero, so offsets computed earlier ignore row sizes.
     */
    private var height1 = 0
    private var height2 = 0
    private var height3 = 0
    private var height4 = 0
    private var height5 = 0
    /**
     * Height of the middle gap view between the rows, counted only when the card is not on the
     * front.
     */
    private var height6 = 0
    /**
     * True from onCreateView until measureHeights has captured the heights, so the repeating
     * layout listener measures only once.
     */
    private var needsMeasure = false

    /**
     * Last side passed to showSide; bindFrontText and bindBackText read it, so showSide stores it
     * before calling them.
     */
    private var side = Side.FRONT

    // Text sizes in millimetres, indexed by the weighted length of the text
    private val textSizes = arrayOf(
        11.43f,
        10.16f,
        8.89f,
        7.62f,
        6.35f,
        5.4f,
        4.6f,
        4.29f,
        4.13f,
        3.97f,
        3.89f,
        3.81f,
        3.73f,
        3.65f,
        3.57f,
        3.49f,
        3.41f,
        3.33f,
        3.25f,
        3.18f,
    )

    /**
     * Picks a text size from the weighted length of s: each character adds a width weight, and the
     * fractional length interpolates linearly between neighbouring entries of textSizes. For
     * example "li" weighs 2.2, so i = 2, f = 0.2 and the size is 8.89 × 0.8 + 7.62 × 0.2 = 8.636
     * mm. Weighted lengths of 19 or more get the last, smallest entry.
     */
    private fun measureTextSize(s: String): Float {
        var len = 0.0f

        for (c in s) {
            len += when {
                c == 'l' || c == 'i' || c == 'I' -> 1.1f
                isHiragana(c) || isKatakana(c) || isNumeral(c) || isSymbol(c) -> 0.6f
                // Reached only for characters that isKana accepts but the hiragana, katakana,
                // numeral and symbol checks reject, because the earlier branch wins.
                isKana(c) -> 0.55f
                else -> 1.0f
            }
        }

        // len is never negative, so truncation gives its whole-number part.
        val i = len.toInt()

        return when {
            // This bound also keeps i + 1 inside the table for the interpolation branch.
            i >= textSizes.size - 1 -> textSizes[textSizes.size - 1]

            else -> {
                val a = textSizes[i]
                val b = textSizes[i + 1]
                val f = len - i
                a * (1 - f) + b * f
            }
        }
    }

    companion object Factory {
        /**
         * Creates a new fragment to show a flip card.
         */
        fun newInstance(unyt: VocabUnit,
                        studyItem: StudyItem,
                        settings: StudySettings
        ): FlipCardFragment {
            val fragment = FlipCardFragment()

            // Only ids, indices and flags go into the arguments; onCreateView looks the unit and
            // word up again in VocabStore.
            fragment.arguments = Bundle() .apply {
                putString("unytId", unyt.unitId)
                putString("wordId", studyItem.word.id)
                // -1 stands for a missing index because a Bundle int cannot hold null;
                // onCreateView maps negatives back to null.
                putInt("phraseIdx", studyItem.phraseIndex ?: -1)
                putInt("sentenceIdx", studyItem.sentenceIndex ?: -1)
                // The card's flags are named after what they show; StudySettings holds the toggles
                // crossed (see ToggleController): furigana is the word, primaryForm romaji and
                // romaji furigana or kana.
                putBoolean("studyPrimaryForm", settings.furigana)
                putBoolean("studyRomaji", settings.primaryForm)
                putBoolean("studyFurigana", settings.romaji)
                putBoolean("studyTranslation", settings.translation)
            }

            return fragment
        }

        /**
         * Applies one frame of the animation to the alpha and translation of the five texts.
         */
        private fun onAnimationUpdate(fragment: FlipCardFragment,
                              a1From: Float, a1To: Float,
                              a2From: Float, a2To: Float,
                              a3From: Float, a3To: Float,
                              a4From: Float, a4To: Float,
                              a5From: Float, a5To: Float,
                              t1From: Float, t1To: Float,
                              t2From: Float, t2To: Float,
                              t3From: Float, t3To: Float,
                              t4From: Float, t4To: Float,
                              t5From: Float, t5To: Float,
                              va: ValueAnimator) {
            // Raw linear progress from 0 to 1; opacity and position are eased separately from it,
            // so fades and moves can follow different curves.
            val f = va.animatedValue as Float
            val fade = Easing.fadeProgress(f, 1.3f)
            val move = Easing.moveProgress(f, 1.1f)

            // Every frame writes all five rows, including rows whose start and target values are
            // equal.
            with(fragment.bindings) {
                getFirstText().alpha     = Easing.lerp(a1From, a1To, fade)
                getSecondText().alpha    = Easing.lerp(a2From, a2To, fade)
                getThirdText().alpha     = Easing.lerp(a3From, a3To, fade)
                getFourthText().alpha    = Easing.lerp(a4From, a4To, fade)
                getFifthText().alpha     = Easing.lerp(a5From, a5To, fade)

                getFirstText().translationY  = Easing.lerp(t1From, t1To, move)
                getSecondText().translationY = Easing.lerp(t2From, t2To, move)
                getThirdText().translationY  = Easing.lerp(t3From, t3To, move)
                getFourthText().translationY = Easing.lerp(t4From, t4To, move)
                getFifthText().translationY  = Easing.lerp(t5From, t5To, move)
            }
        }
    }

    /**
     * Called on every global layout but does work only once. The heights read here are the rows'
     * full laid-out heights, because hiding a row changes only its alpha and translation, never
     * its size.
     */
    private fun measureHeights() {
        if (!needsMeasure) return // already measured

        height1 = bindings.getFirstText().height
        height2 = bindings.getSecondText().height
        height3 = bindings.getThirdText().height
        height4 = bindings.getFourthText().height
        height5 = bindings.getFifthText().height
        height6 = bindings.getMiddleGap().height

        needsMeasure = false
        // Applies the stored side without animation now that the heights are known, which also
        // makes the rows visible for the first time.
        showSide(side, false) // adjusts the layout
    }

    /**
     * On the back side focusOnSelf is true and forces the kanji branch for any entry that is not
     * ignored. The size is measured on the bare kanji or kana, not on the prefixed string built
     * below.
     */
    private fun bindFrontText(view: TextView) {
        val focusOnSelf = side == Side.BACK
        var style = StackedTextSpan.Options()
        style.baseOffset = values.getSmallSize()
        style.scale = 0.12f
        val sizeText: Float
        val inputString: CharSequence

        // An ignored entry, or one whose front shows neither primary form nor translation and is
        // not on the back side, uses the kana instead of the kanji.
        if ((!data.isIgnored()) && (settings.primaryForm || settings.translation || focusOnSelf)) {
            sizeText = measureTextSize(data.getKanji())

            // Only a front side with neither furigana nor translation gets the prefixed single
            // string; otherwise the forms go through toSpannableWithOptions with the same style.
            if (!settings.furigana && !settings.translation && !focusOnSelf) {
                val s = "\u3010\uff1a\u3011" + data.getKanji()
                inputString = SpannableBuilder.buildSpannableString(s, style)
            } else {
                inputString = data.getForms().toSpannableWithOptions(style)
            }
        }
        else {
            sizeText = measureTextSize(data.getKana())

            // Units with kana get the same prefixed span as in the kanji case; other units show
            // the plain kana.
            if (unyt.hasKana) {
                val s = "\u3010\uff1a\u3011" + data.getKana()
                inputString = SpannableBuilder.buildSpannableString(s, style)
            } else {
                inputString = data.getKana()
            }
        }

        var f = sizeText
        if (settings.primaryForm || settings.furigana) {
            // Japanese units get a bigger text depending on the screen size
            if (!focusOnSelf && unyt.studyLang == "ja") {
                activity?.let {
                    val s = DeviceUtils.getScreenSize(it)
                    val scale = when (s) {
                        ScreenSize.LARGE -> 1.5f
                        ScreenSize.NORMAL -> 1.3f
                        else -> 1.0f
                    }
                    f = min(f * scale, textSizes[0])
                }
            }
        }

        view.text = inputString
        // Millimetre units, matching the entries in textSizes.
        view.setTextSize(TypedValue.COMPLEX_UNIT_MM, f)
    }

    /**
     * Writes the pronunciation into the given row, either as large primary-coloured main text or
     * as secondary-coloured text at the row style's large pixel size.
     */
    private fun bindBackText(view: TextView) {
        // The pronunciation is shown as the main text only on the front when romaji alone is
        // studied; otherwise it is a smaller secondary line.
        val showMainForm = side != Side.BACK && settings.romaji && !settings.primaryForm && !settings.furigana
        view.text = data.getPronunciation()

        if (showMainForm) {
            view.setTextColor(values.getPrimaryTextColour())
            view.setTextSize(TypedValue.COMPLEX_UNIT_MM, measureTextSize(data.getPronunciation()))
        } else {
            view.setTextColor(values.getSecondaryTextColour())
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, values.getLargeSize())
        }
    }

    /**
     * Stores the side, rebinds the side-dependent rows, then computes each row's target opacity
     * and vertical offset relative to its natural stacked position.
     */
    private fun showSide(side: Side, animated: Boolean) {
        this.side = side

        val isTranSt = isTranslationStudy()

        // Front and back texts depend on the side, so they are rebound for either side before
        // visibility is decided from their contents.
        if (!isTranSt) bindFrontText(bindings.getFirstText())
        // In translation study the romaji row is text4, while text2 holds the plain text.
        if (settings.romaji) bindBackText(if (isTranSt) bindings.getFourthText() else bindings.getSecondText())

        // A row is shown only if the side allows it and its text is non-empty, so empty rows never
        // take up space.
        val showFront = (side == Side.BACK || settings.primaryForm || settings.furigana || isTranSt) && bindings.getFirstText().text.isNotEmpty()
        val showMainForm = (side == Side.BACK || settings.romaji || isTranSt) && bindings.getSecondText().text.isNotEmpty()
        val showRomaji = side == Side.BACK && bindings.getThirdText().text.isNotEmpty()
        val showEntry = side == Side.BACK && bindings.getFourthText().text.isNotEmpty()
        val showTrans = side == Side.BACK && bindings.getFifthText().text.isNotEmpty()
        val alpha1 = if (showFront) 1.0f else 0.0f
        val alpha2 = if (showMainForm) 1.0f else 0.0f
        val alpha3 = if (showRomaji) 1.0f else 0.0f
        val alpha4 = if (showEntry) 1.0f else 0.0f
        val alpha5 = if (showTrans)  1.0f else 0.0f
        val height1 = if (showFront) this.height1 else 0
        val height2 = if (showMainForm) this.height2 else 0
        val height3 = if (showRomaji) this.height3 else 0
        val height4 = if (showEntry) this.height4 else 0
        val height5 = if (showTrans) this.height5 else 0
        // The middle gap counts only when the card is not on the front.
        val height6 = if (side != Side.FRONT) this.height6 else 0
        val margins1 = (bindings.getFirstText().layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val margins2 = (bindings.getSecondText().layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val margins3 = (bindings.getThirdText().layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val margins4 = (bindings.getFourthText().layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val margins5 = (bindings.getFifthText().layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val margin1 = if (showFront) margins1 else 0
        val margin2 = if (showMainForm) margins2 else 0
        val margin3 = if (showRomaji)  margins3 else 0
        val margin4 = if (showEntry) margins4 else 0
        val margin5 = if (showTrans) margins5 else 0
        // diff is the full stack height with every row, its top margin and the gap; sum is the
        // height of the visible parts alone.
        val diff = this.height1 + margins1 + this.height2 + this.height6 + margins2 + this.height3 + margins3 + this.height4 + margins4 + this.height5 + margins5
        val sum = height1 + margin1 + height2 + margin2 + height6 + height3 + margin3 + height4 + margin4 + height5 + margin5
        // Moving the first row down by half the freed space centres the visible stack, and each
        // later row moves up by the height and margin of every hidden row above it. Example with
        // 100 px rows, no margins and a 20 px gap, on the front with rows one and two shown: diff
        // = 520, sum = 200, so t1 = t2 = 160, t3 = 140 and t4 = 40.
        val t1 = (diff - sum) / 2.0f
        val t2 = t1 - (margins1 - margin1) - (this.height1 - height1)
        val t3 = t2 - (margins2 - margin2) - (this.height2 - height2) - (this.height6 - height6)
        val t4 = t3 - (margins3 - margin3) - (this.height3 - height3)
        val t5 = t4 - (margins4 - margin4) - (this.height4 - height4)

        if (!animated) {
            bindings.getFirstText().alpha = alpha1
            bindings.getSecondText().alpha = alpha2
            bindings.getThirdText().alpha = alpha3
            bindings.getFourthText().alpha = alpha4
            bindings.getFifthText().alpha = alpha5
            bindings.getFirstText().translationY = t1
            bindings.getSecondText().translationY = t2
            bindings.getThirdText().translationY = t3
            bindings.getFourthText().translationY = t4
            bindings.getFifthText().translationY = t5
        } else {
            // Starting from the current alpha and offset means a flip that interrupts a running
            // one continues from where the rows are now.
            val fa1 = bindings.getFirstText().alpha
            val fa2 = bindings.getSecondText().alpha
            val fa3 = bindings.getThirdText().alpha
            val fa4 = bindings.getFourthText().alpha
            val fa5 = bindings.getFifthText().alpha
            val ft1 = bindings.getFirstText().translationY
            val ft2 = bindings.getSecondText().translationY
            val ft3 = bindings.getThirdText().translationY
            val ft4 = bindings.getFourthText().translationY
            val ft5 = bindings.getFifthText().translationY

            // The start and target values captured here are handed to onAnimationUpdate on every
            // frame.
            val va = ValueAnimator.ofFloat(0.0f, 1.0f)
            va.addUpdateListener { a ->
                onAnimationUpdate(this,
                    fa1, alpha1, fa2, alpha2, fa3, alpha3, fa4, alpha4, fa5, alpha5,
                    ft1, t1, ft2, t2, ft3, t3, ft4, t4, ft5, t5,
                    a)
            }
            // 300 ms with linear timing; the visible curves come from the easing applied in each
            // frame.
            va.setDuration(300)
            va.setInterpolator(LinearInterpolator())
            va.start()
        }
    }

    fun getSide() = side

    /**
     * Flips the card and always animates, unlike the first placement from measureHeights.
     */
    fun setSide(newState: Side) {
        showSide(newState, true)
    }

    /**
     * Translation text, sized in millimetres by its weighted length like the other main rows.
     */
    private fun bindTranslation(view: TextView) {
        val s = data.getTranslation()
        view.text = s
        view.setTextSize(TypedValue.COMPLEX_UNIT_MM, measureTextSize(s))
    }

    /**
     * Rebuilds the card state from the arguments, binds and hides all rows, and leaves their
     * placement to the first layout pass.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        val context = requireContext()

        // Set up row style
        values = RowStyle(context)

        studyManager = StudyManager.getInstance(context)
        val vocabStore = VocabStore.getOrCreate(context)
        val unytId = arguments?.getString("unytId")
        val wordId = arguments?.getString("wordId")
        // Throws if the unit or word id is not found in the store.
        this.unyt = vocabStore.findUnit(unytId)!!
        val word = vocabStore.findWord(wordId)!!
        // Negative values, which newInstance writes for missing indices, become null; a missing
        // key reads as 0 and is kept.
        val phraseIdx = arguments?.getInt("phraseIdx")?.takeIf { it >= 0 }
        val sentenceIdx = arguments?.getInt("sentenceIdx")?.takeIf { it >= 0 }
        this.data = WordEntry(word, phraseIdx, sentenceIdx)

        // The defaults apply only when there are no arguments at all, because getBoolean returns
        // false for a missing key.
        settings.primaryForm = arguments?.getBoolean("studyPrimaryForm") ?: true
        settings.romaji = arguments?.getBoolean("studyRomaji") ?: true
        settings.furigana = arguments?.getBoolean("studyFurigana") ?: true
        settings.translation = arguments?.getBoolean("studyTranslation") ?: false

        // Load the layout
        val view = inflater.inflate(R.layout.flip_thru_card_fragment, container, false)

        bindings = WordRowHolder(view)
        // All rows start transparent, so nothing flashes at a wrong position before the heights
        // are measured and showSide places the rows.
        bindings.getFirstText().alpha = 0.0f
        bindings.getSecondText().alpha = 0.0f
        bindings.getThirdText().alpha = 0.0f
        bindings.getFourthText().alpha = 0.0f
        bindings.getFifthText().alpha = 0.0f

        // The row order differs: in translation study the translation leads and the kanji and
        // pronunciation move to rows three and four; otherwise the order is kanji, pronunciation,
        // translation, plain text, indexed text.
        if (isTranslationStudy()) {
            bindTranslation(bindings.getFirstText())
            bindings.getSecondText().text = data.getPlainText()
            bindFrontText(bindings.getThirdText())
            bindBackText(bindings.getFourthText())
            bindings.getFifthText().text = data.getIndexedText()
        }
        else {
            bindFrontText(bindings.getFirstText())
            bindBackText(bindings.getSecondText())
            bindTranslation(bindings.getThirdText())
            bindings.getFourthText().text = data.getPlainText()
            bindings.getFifthText().text = data.getIndexedText()
        }

        // Must be set before the listener first fires, or measureHeights would return at once and
        // the rows would stay hidden.
        needsMeasure = true
        view.viewTreeObserver.addOnGlobalLayoutListener { measureHeights() }
        return view
    }

    /**
     * Translation study is read from the settings each time, so it follows the flag loaded in
     * onCreateView.
     */
    private fun isTranslationStudy() = settings.translation
}
