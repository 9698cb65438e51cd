package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Отдача
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handlePress(
    feedback: Отдача,
    onToggle: () -> Unit,
    onHold: () -> Unit,
    lockThreshold: Float,
    onLock: () -> Unit,
    onRelease: () -> Unit,
    isHeldState: MutableState<Boolean>,
) {
    // Each pass handles one press, for as long as the pointer-input coroutine runs.
    while (true) {
        // requireUnconsumed = false lets presses already consumed by child elements still start a
        // gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)

        // Wait for a quick tap
        val isTap =
            withTimeoutOrNull(300L) {
                waitForUpOrCancellation()
            }

        if (isTap != null) {
            // It was a tap! Toggle and skip hold logic
            feedback.нажатие()
            onToggle()
        } else {
            // No lift within the timeout frame → they have moved into a hold
            isHeldState.value = true
            feedback.нажатие()
            onHold()

            // Now wait for the hold to end (lift or swipe up to lock)
            var locked = false
            // Ends once the tracked pointer lifts or is missing from an event.
            do {
                val event = awaitPointerEvent()
                val change = event.changes.find { it.id == down.id }
                if (change != null) {
                    val dragY = change.position.y - down.position.y
                    // Y grows downward, so locking needs an upward drag: start 500, now 390,
                    // threshold 100 gives -110.
                    if (!locked && dragY < -lockThreshold) {
                        onLock()
                        locked = true
                    }
                }
            } while (change?.pressed == true)

            isHeldState.value = false
            // The locked flag makes onLock fire at most once and replaces onRelease.
            if (!locked) onRelease()
        }
    }
}
