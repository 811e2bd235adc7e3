/*
 * Stores the arity given at construction; toString renders the lambda's function type through
 * Reflection.
 */
package a3

import java.io.Serializable

/**
 * Base class for lambdas.
 */
public abstract class Lambda<R>(private val arity: Int) : FunctionBase<R>, Serializable {
    override fun arity(): Int = arity

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
