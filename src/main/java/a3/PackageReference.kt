/*
 * Wraps a Java class as a declaration container whose equality and hash code come only from that
 * class, so the module name never affects them.
 */
package a3

internal class PackageReference(private val jClass: Class<*>, private val moduleName: String) : ClassBasedDeclarationContainer {
    override fun jClass(): Class<*> = jClass

    override fun equals(other: Any?): Boolean = other is PackageReference && jClass() == other.jClass()

    override fun hashCode(): Int = jClass().hashCode()

    override fun toString(): String {
        return jClass().toString() + " (Kotlin reflection is not available)"
    }
}
