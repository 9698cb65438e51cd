/*
 * Animates an offset back to 0 with the caller's finite spec, suspending until the animation
 * finishes.
 */
package agency.uxcode.bark.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec

/**
 * Starting this animation interrupts any animation already running on offset.
 */
internal suspend fun resetOffset(
    offset: Animatable<Float, AnimationVector1D>,
    returnSpec: FiniteAnimationSpec<Float>
) {
    // Animate back to 0f (original position)
    offset.animateTo(0f, animationSpec = returnSpec)
}
