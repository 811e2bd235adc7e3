package app.study

/**
 * A point in time, in milliseconds since the epoch; DateRecord() is now.
 */
class DateRecord(val millis: Long = System.currentTimeMillis()) {
  /**
   * Strict comparison: equal times are not before each other.
   */
  fun isBefore(other: DateRecord) = millis < other.millis
}
