package a3

/**
 * This extends Function with an integer accessor, which Lambda implements.
 */
public interface FunctionBase<out R> : Function<R> {
    /**
     * Lambda returns the value passed to its constructor.
     */
    public fun arity(): Int
}
