package convert

/** Converter to values of type T. */
interface Converter<T>
