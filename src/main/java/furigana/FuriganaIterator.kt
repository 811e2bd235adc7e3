/*
 * Splits text into furigana segments written as 【base：reading】, handing them out one at a time
 * through the standard Iterator interface. The constructor scans ahead for the first segment, so
 * hasNext() is correct before any call to next(). Each next() returns that segment and then scans
 * for the one after it. State is just the scan position and the segment waiting to be returned.
 */
package furigana

class FuriganaIterator(private val text: CharSequence) : Iterator<FuriganaIterator.Segment> {
    private var position = 0
    /**
     * Null once the scan finds no further complete segment; hasNext() reports exactly this.
     */
    private var nextSegment: Segment? = null

    init {
        parseNext()
    }

    /**
     * Finds the next segment at or after position, or leaves nextSegment null. For example,
     * "a【漢字：かんじ】" gives range 1..8, primary "漢字" and secondary "かんじ".
     */
    private fun parseNext() {
        nextSegment = null

        while (position < text.length) {
            val start = text.indexOf('【', position) // Japanese left black lenticular bracket U+3010
            if (start < 0) {
                break
            }

            val end = text.indexOf('】', start) // Japanese right black lenticular bracket U+3011
            if (end < 0) {
                break
            }

            // U+FF1A fullwidth colon
            var separator = text.indexOf('：', start)

            // If no colon follows the opening bracket anywhere, scanning stops for good, even if
            // later segments exist.
            if (separator < 0) {
                break
            }

            // Moving to end, which holds 】, still lets the next indexOf('【') search find only
            // brackets after this pair.
            position = end

            if (separator > end) {
                continue // Mismatched brackets and colon. Skip.
            }

            val primaryText = text.subSequence(start + 1, separator)
            val secondaryText = text.subSequence(separator + 1, end)
            // The range includes both brackets, so callers can replace the whole markup.
            nextSegment = Segment(start..end, primaryText, secondaryText)
            break
        }
    }

    override fun hasNext() = nextSegment != null

    override fun next(): Segment {
        // Throws NullPointerException when called after hasNext() has returned false.
        val result = nextSegment!!
        parseNext()
        return result
    }

    class Segment(
        val range: IntRange,
        val primaryText: CharSequence,
        val secondaryText: CharSequence,
    )

    companion object
}
