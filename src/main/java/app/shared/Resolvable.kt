/*
 * Combines Source and Converter over one non-null type R, adding no members.
 */
package app.shared

import convert.Converter

interface Resolvable<R:Any> : Source<R>, Converter<R>
