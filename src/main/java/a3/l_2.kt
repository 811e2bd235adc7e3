package a3

import java.io.Serializable

/**
 * Base class for lambdas.
 */
public abstract class l_2<R>(private val e: Int) : h_2<R>, Serializable {
    /**
     * This returns the integer passed to the constructor.
     */
    override fun e(): Int = e

    override fun toString(): String = u_2.renderLambdaToString(this)
}
