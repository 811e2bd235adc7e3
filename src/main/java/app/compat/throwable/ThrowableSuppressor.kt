package app.compat.throwable

import app.random.RandomHolder
import app.random.WrappedRandomSource

import java.lang.reflect.Method

/**
 * Implements addSuppressed(cause, exception) through reflection, for platforms where the method
 * cannot be called directly (API < 19). Does nothing if the method cannot be found.
 */
open class ThrowableSuppressor {
    /**
     * Subclasses may override this to supply a different random source.
     */
    open fun createRandomSource(): WrappedRandomSource = RandomHolder()

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the method was not found, the safe call makes this a no-op.
        SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * The lookup runs once, on first access to the object, and the result is cached for every
     * call.
     */
    private object SuppressMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val targetedClass = Throwable::class.java
            val methods = targetedClass.methods
            // Only the overload with exactly one Throwable parameter matches.
            addSuppressedMethod = methods.firstOrNull { method ->
                val parameterTypes = method.parameterTypes
                method.name == "addSuppressed" &&
                        parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
        }
    }
}
