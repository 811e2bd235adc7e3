/*
 * Pairs a Callback over V with a get method that returns a non-null value.
 */
package app.shared

import callback.Callback

interface ValueSupplier<V:Any> : ValueBase<V>, Callback<V> {
  fun get(): V
}
