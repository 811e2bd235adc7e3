/*
 * Three screen size classes, ordered from SMALL to LARGE.
 */
package app.util

enum class ScreenSize { SMALL, NORMAL, LARGE }
