package a3

internal class m_2(private val jClass: Class<*>, private val moduleName: String) : d_2 {
    override fun a(): Class<*> = jClass

    /**
     * Equality and the hash code depend only on the Java class; moduleName is ignored.
     */
    override fun equals(other: Any?): Boolean = other is m_2 && a() == other.a()

    override fun hashCode(): Int = a().hashCode()

    override fun toString(): String {
        return a().toString() + " (Kotlin reflection is not available)"
    }
}
