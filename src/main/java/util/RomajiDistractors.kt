package util

import kotlin.random.Random

/**
 * Picks romaji letters for the spelling keyboard that are not part of the answer.
 */
object RomajiDistractors {
    /**
     * Returns up to [count] distinct letters used in the romaji of [romajiMap] that are not in
     * [exclude]. With [weighted] a letter comes up as often as it occurs in those romaji (vowels,
     * k, n, s... more than v or f); otherwise every letter is equally likely.
     */
    fun pick(romajiMap: Map<String, String>, count: Int, exclude: Set<Char>, weighted: Boolean): Set<Char> {
        val letters = romajiMap.values.flatMap { it.toList() }.filter { it !in exclude }
        // Weighted mode keeps duplicates. A letter that occurs 5 times is then five times as
        // likely as a letter that occurs once.
        val pool = (if (weighted) letters else letters.distinct()).toMutableList()
        val result = mutableSetOf<Char>()

        // A count of 0 or less returns an empty set.
        while (result.size < count && pool.isNotEmpty()) {
            val c = pool[Random.nextInt(pool.size)]
            result.add(c)
            // Removing every copy keeps the result distinct. It also ends the loop on an empty
            // pool, so fewer than count letters can come back.
            pool.removeAll { it == c }
        }

        return result
    }
}
