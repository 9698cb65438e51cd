/*
 * Animates a float Animatable back to zero using the caller's spec, suspending until it stops.
 */
package agency.uxcode.bark.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FiniteAnimationSpec

/**
 * Плавная анимация сброса значения [Animatable]
 */
private suspend fun Animatable<Float, AnimationVector1D>.slideBack(
    spec: FiniteAnimationSpec<Float>,
) {
    // A later animateTo on the same Animatable cancels this one.
    animateTo(targetValue = 0f, animationSpec = spec)
}
