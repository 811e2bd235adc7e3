package callback

/** Receiver of values of type T. */
interface Callback<T>
