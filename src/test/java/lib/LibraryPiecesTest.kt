/*
 * Calls each helper from app.* and a3 the way its users do and checks what can be observed from
 * outside: numbers drawn, suppressed exceptions, the looper a task ran on, a coroutine's result,
 * bytes and lines read, and arrays and strings built. The Robolectric runner supplies the main
 * Looper for the dispatcher test; the other tests need only plain JUnit.
 */
package lib

import a3.Lambda
import android.os.Looper
import app.compat.suppress.ApiSuppressor
import app.compat.throwable.ThrowableSuppressor
import app.coroutines.createCoroutineUnintercepted
import app.io.closeFinally
import app.io.copyTo
import app.io.lineSequence
import app.io.readBytes
import app.random.RandomSource
import app.threading.main
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The library pieces kept in the tree, each through the calls its users make. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test
    fun randomSourcesGiveNumbersInRange() {
        // Two hundred draws must hit every value 0 to 4; the set equality also fails on any value
        // outside that range, and missing one value by chance has a probability near 5 times 0.8
        // to the power 200.
        for (source in listOf(RandomSource.Default, ThrowableSuppressor().createRandomSource())) {
            val seen = (1..200).map { source.nextInt(5) }.toSet()
            assertEquals(setOf(0, 1, 2, 3, 4), seen)
        }
    }

    @Test
    fun suppressorsAddTheSuppressedException() {
        // single() fails unless exactly one exception was attached, and assertSame requires it to
        // be the very instance passed.
        for (suppressor in listOf(ThrowableSuppressor(), ApiSuppressor())) {
            val cause = IllegalStateException("cause")
            val extra = RuntimeException("extra")
            suppressor.addSuppressed(cause, extra)
            assertSame(extra, cause.suppressed.single())
        }
    }

    @Test
    fun mainDispatcherRunsOnTheMainLooper() {
        var ranOn: Looper? = null
        // The task is only posted; idle() runs it, and ranOn records the looper it ran on.
        main!!.dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper(), ranOn)
    }

    @Test
    fun coroutineStartRunsTheSuspendFunction() {
        var result: Result<Int>? = null
        val block: suspend (Int) -> Int = { it * 2 }
        // 21 is the receiver; resuming with Unit starts the body, and the completion receives 21
        // times 2, that is 42.
        block.createCoroutineUnintercepted(21, Continuation(EmptyCoroutineContext) { result = it })
            .resumeWith(Result.success(Unit))
        assertEquals(42, result!!.getOrThrow())
    }

    @Test
    fun ioHelpersCopyReadAndClose() {
        // A trailing newline yields no extra empty line.
        assertEquals(listOf("a", "b"), "a\nb\n".reader().buffered().lineSequence().toList())
        val out = ByteArrayOutputStream()
        // With a buffer of 2 the three bytes take two reads; the return value is the total copied,
        // 3.
        assertEquals(3L, ByteArrayInputStream(byteArrayOf(1, 2, 3)).copyTo(out, 2))
        assertArrayEquals(byteArrayOf(1, 2, 3), ByteArrayInputStream(out.toByteArray()).readBytes())
        val cause = RuntimeException("cause")
        // Given a cause, the failure of close must be attached to it as suppressed instead of
        // thrown, or the test would stop here.
        Closeable { throw IllegalStateException("close") }.closeFinally(cause)
        assertTrue(cause.suppressed.single() is IllegalStateException)
    }

    @Test
    fun collectionHelpersCopyAndRender() {
        assertArrayEquals(arrayOf<Any?>(1, 2), a3.collectionToArray(listOf(1, 2)))
        val into = arrayOfNulls<Any?>(3)
        // The array passed in must come back as the same instance, with the element at the start
        // and the remaining slots null.
        assertSame(into, a3.collectionToArray(listOf("x"), into))
        assertEquals(listOf("x", null, null), into.toList())
        // Arity 1 with a String parameter; toString is expected to print the Java type names,
        // boxed Integer included.
        val lambda = object : Lambda<Int>(1), (String) -> Int {
            override fun invoke(s: String) = s.length
        }
        assertEquals("Function1<java.lang.String, java.lang.Integer>", lambda.toString())
        assertEquals(a3.PackageReference(String::class.java, "one"), a3.PackageReference(String::class.java, "other")) // the module is not compared
    }
}
