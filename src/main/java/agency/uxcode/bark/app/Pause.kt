/*
 * Suspends the coroutine for the given milliseconds without blocking its thread; zero or less
 * returns at once.
 */
package agency.uxcode.bark.app

import kotlinx.coroutines.delay

suspend fun pause(millis: Long) {
    delay(millis)
}
