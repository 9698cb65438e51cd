/*
 * Wraps a determinate linear progress indicator in the accent colour, on a plate track with round
 * caps and stretched to full width.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap

/** Полоса хода: [state] — доля сделанного, 0.0–1.0. */
@Composable
fun BarkProgressBar(
    state: Double,
    modifier: Modifier = Modifier,
) {
    // Progress is clamped, so 1.5 shows a full bar and -0.2 an empty one.
    LinearProgressIndicator(
        progress = { state.toFloat().coerceIn(0f, 1f) },
        modifier = modifier.fillMaxWidth(),
        color = BarkColors.accent,
        trackColor = BarkColors.plate,
        strokeCap = StrokeCap.Round,
    )
}
