package a3

import app.shared.KDeclarationContainer

/**
 * Gives access to the underlying Java class.
 */
internal interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * This is the Java class that this object describes.
     */
    fun jClass(): Class<*>
}
