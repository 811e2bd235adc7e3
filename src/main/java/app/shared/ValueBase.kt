/*
 * Narrows Source to non-null value types V without adding members.
 */
package app.shared

interface ValueBase<V:Any> : Source<V>
