/*
 * Orientations from DeviceUtils.getOrientation; UNKNOWN when the rotation or configuration is
 * unavailable.
 */
package app.util

enum class ScreenOrientation {
  PORTRAIT,
  LANDSCAPE_LEFT,
  LANDSCAPE_RIGHT,
  UNKNOWN,
}
