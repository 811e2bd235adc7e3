/*
 * Fills a container with tappable chips built by the Callback and sends chip, backspace and OK
 * taps back to it. The button listeners are set once at construction. showChips makes both rows
 * visible, clears the available chips and adds one chip per string in array order.
 */
package ui.spelling

import android.util.TypedValue
import android.view.View.VISIBLE
import com.google.android.material.chip.Chip
import furigana.isKanaChar

class ChipRow(
    private val delegate: Callback,
    private val bindings: SpellingBindings,
    private val values: SpellingMetrics,
) {
    abstract class Callback {
        abstract fun createChip(): Chip
        abstract fun onChipSelected(chipText: String)
        abstract fun onBackspace()
        abstract fun onOk()
    }

    init {
        bindings.backspaceButton.setOnClickListener {
            delegate.onBackspace()
        }

        bindings.okButton.setOnClickListener {
            delegate.onOk()
        }
    }

    private fun addChip(chipText: String) {
        val chip = delegate.createChip()

        chip.text = chipText
        // A single kana character gets smallTextSize; anything else, including longer strings,
        // gets bigTextSize, in pixels.
        chip.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (chipText.length == 1 && isKanaChar(chipText[0])) values.smallTextSize
            else values.bigTextSize
        )
        chip.setOnClickListener {
            delegate.onChipSelected(chipText)
        }

        bindings.availableChips.addView(chip, bindings.availableChips.childCount)
    }

    fun showChips(chipTexts: Array<String>) {
        bindings.availableChips.visibility = VISIBLE
        bindings.controlChips.visibility = VISIBLE
        bindings.availableChips.removeAllViews()
        chipTexts.forEach {
            addChip(it)
        }
    }
}
