/*
 * Holds a word row's five text views and its middle gap view, looked up once from the row's root
 * so binding code avoids searching again.
 */
package app.ui.wordlist

import android.view.View
import android.widget.TextView

import ch.jalvoria.goigoi.ja_free.R

class WordRowHolder(root: View) {
    private val firstText: TextView = root.findViewById(R.id.text1)
    private val secondText: TextView = root.findViewById(R.id.text2)
    private val thirdText: TextView = root.findViewById(R.id.text3)
    private val fourthText: TextView = root.findViewById(R.id.text4)
    private val fifthText: TextView = root.findViewById(R.id.text5)
    /**
     * Every lookup runs in the constructor, so each of these ids must be present in the root it
     * receives.
     */
    private val middleGap: View = root.findViewById(R.id.middle_gap)

    fun getMiddleGap(): View = middleGap
    fun getFirstText(): TextView = firstText
    fun getSecondText(): TextView = secondText
    fun getThirdText(): TextView = thirdText
    fun getFourthText(): TextView = fourthText
    fun getFifthText(): TextView = fifthText
}
