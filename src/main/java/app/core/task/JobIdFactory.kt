/*
 * Hands out ids 1, 2, 3 and on from an atomic counter, so concurrent callers never get the same
 * id.
 */
package app.core.task

import java.util.concurrent.atomic.AtomicLong

class JobIdFactory {
    private val lastId = AtomicLong()

    fun newId(): Long = lastId.incrementAndGet()
}
