/*
 * Overrides createRandomSource so each call returns a new ThreadLocalRandomSource; the class stays
 * open for subclassing.
 */
package app.base

import app.compat.suppress.ApiSuppressor
import app.random.WrappedRandomSource
import app.random2.ThreadLocalRandomSource

open class DefaultFactory: ApiSuppressor() {
    override fun createRandomSource(): WrappedRandomSource {
        return ThreadLocalRandomSource()
    }
}
