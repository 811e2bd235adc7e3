/*
 * Holds an RGBA colour as floats expected in 0..1 and converts it to and from packed ARGB integers
 * and #RGB or #RRGGBB hex strings. mix interpolates every channel with Easing.lerp, and mixArgb
 * chains fromArgb, mix and toArgb so two packed colours can be blended directly. toArgb caches its
 * packed result in cachedArgb, and fromArgb seeds that cache with the integer it was given.
 * Luminance weights green most and blue least, and isDark compares it with 0.5.
 */
package app.graphics

open class ColourInterpolator(open val red: Float, open val green: Float, open val blue: Float, open val alpha: Float = 1f) {
  constructor(): this(0f, 0f, 0f)

  /**
   * The weights sum to 3.1, so white gives 1 and pure green gives 1.2 / 3.1, about 0.39.
   */
  val luminance get() = (red * LUMI_R + green * LUMI_G + blue * LUMI_B) / LUMI_TOT
  val isDark get() = luminance < 0.5f

  /**
   * Null until toArgb first runs or fromArgb sets it; from then on toArgb returns it without
   * recomputing.
   */
  protected var cachedArgb: Int? = null

  open fun mix(other: ColourInterpolator, t: Float) = ColourInterpolator(
    red = Easing.lerp(red, other.red, t),
    green = Easing.lerp(green, other.green, t),
    blue = Easing.lerp(blue, other.blue, t),
    alpha = Easing.lerp(alpha, other.alpha, t),
  )

  /**
   * Returns the colour as a packed integer. The colour components are assumed to be in the range
   * 0..1, and are converted to integers 0..255 each.
   */
  open fun toArgb(): Int {
    return cachedArgb ?: run {
      // Each channel is scaled, clamped, then truncated, so 0.5 gives 127 and 1.2 gives 255.
      val ai = Easing.clampFloat(alpha * 255f, 0f, 255f).toInt()
      val ri = Easing.clampFloat(red * 255f, 0f, 255f).toInt()
      val gi = Easing.clampFloat(green * 255f, 0f, 255f).toInt()
      val bi = Easing.clampFloat(blue * 255f, 0f, 255f).toInt()
      ((ai shl 24) or (ri shl 16) or (gi shl 8) or bi).also { argb -> cachedArgb = argb }
    }
  }

  /**
   * Returns the colour in hex format: #RRGGBB. Alpha is ignored.
   */
  final override fun toString() = "#${toHexChannel(red)}${toHexChannel(green)}${toHexChannel(blue)}"

  companion object ColorFactory {
    /**
     * Pads to two digits, so 0.02 gives 5 and then "05", while 0.5 gives "7f".
     */
    private fun toHexChannel(value: Float): String = (value * 255).toInt().toString(16).padStart(2, '0')

    /**
     * Converts a packed ARGB integer (0..255) into a ColourInterpolator (0..1).
     */
    fun fromArgb(argb: Int): ColourInterpolator {
      // The mask drops the bits that shr copies from the sign, so an alpha byte of 0xFF gives 1
      // rather than a negative value.
      val a = ((argb shr 24) and 255) / 255f
      val r = ((argb shr 16) and 255) / 255f
      val g = ((argb shr 8) and 255) / 255f
      val b = (argb and 255) / 255f
      return ColourInterpolator(red = r, green = g, blue = b, alpha = a).also {
        it.cachedArgb = argb
      }
    }

    private fun parseChannel(hh: String): Float {
      return hh.toInt(16) / 255f
    }

    private fun parseHexDigit(h: Char): Float {
      val v = h.toString().toInt(16)
      // The digit fills both nibbles, so 'a' (10) becomes 0xaa (170), and #abc equals #aabbcc.
      return ((v shl 4) + v) / 255f
    }

    /**
     * Parses a colour in hex format: either #RGB or #RRGGBB.
     */
    fun parseHex(hex: String): ColourInterpolator {
      return if (hex.length == 4 && hex[0] == '#') {
        ColourInterpolator(
          red = parseHexDigit(hex[1]),
          green = parseHexDigit(hex[2]),
          blue = parseHexDigit(hex[3]),
        )
      }
      else if (hex.length == 7 && hex[0] == '#') {
        ColourInterpolator(
          red = parseChannel(hex.substring(1..2)),
          green = parseChannel(hex.substring(3..4)),
          blue = parseChannel(hex.substring(5..6)),
        )
      }
      else {
        // Any other length or a missing '#' gives black; a bad hex digit still throws
        // NumberFormatException from toInt(16).
        black()
      }
    }

    fun black() = ColourInterpolator.black

    fun white() = ColourInterpolator.white

    fun mixArgb(argb1: Int, argb2: Int, t: Float) = fromArgb(argb1).mix(fromArgb(argb2), t).toArgb()

    // Scaling factors for calculating the luminance.
    private const val LUMI_R = 1.0f
    private const val LUMI_G = 1.2f
    private const val LUMI_B = 0.9f
    private const val LUMI_TOT = LUMI_R + LUMI_G + LUMI_B

    private val black = ColourInterpolator()
    private val white = ColourInterpolator(1f, 1f, 1f)
    private val gray = ColourInterpolator(0.7f, 0.7f, 0.7f)
    private val red = ColourInterpolator(1f, 0f, 0f)
    private val green = ColourInterpolator(0f, 0.7f, 0f)
    private val blue = ColourInterpolator(0f, 0f, 1f)
    private val orange = ColourInterpolator(1f, 0.5f, 0f)
    private val yellow = ColourInterpolator(1f, 1f, 0f)
    private val transparent = ColourInterpolator(0f, 0f, 0f, 0f)
  }
}
