package app.study

/**
 * How a study session repeats its items; the ordinal travels in intents.
 */
enum class Repetition { WORST_CONTINUOUSLY, EACH_ONCE }
