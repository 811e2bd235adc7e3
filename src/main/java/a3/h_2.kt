package a3

/**
 * This extends Function with an integer accessor, which l_2 implements.
 */
public interface h_2<out R> : Function<R> {
    public fun e(): Int
}
