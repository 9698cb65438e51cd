/*
 * Moves an animated offset by delta at once, with no animation, keeping it within 0..maxSwipe.
 */
package agency.uxcode.bark.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun nudge(
    offset: Animatable<Float, AnimationVector1D>,
    delta: Float,
    maxSwipe: Float
) {
    // Example: value 90, delta 30, maxSwipe 100 gives 100; coerceIn throws when maxSwipe is
    // negative.
    val target = (offset.value + delta).coerceIn(0f, maxSwipe)
    offset.snapTo(target)
}
