package app.shared

/** Supplier of values of type T. */
interface Source<T>
