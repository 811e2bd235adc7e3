package a3

import app.shared.c_2

/**
 * Gives access to the underlying Java class.
 */
internal interface d_2 : c_2 {
    /**
     * This is the Java class that this object describes.
     */
    fun a(): Class<*>
}
