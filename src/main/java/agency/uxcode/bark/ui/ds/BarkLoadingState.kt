/*
 * Shows a centred spinner in the accent colour with an optional caption below it. Its padding and
 * spacing match the empty and error states, so swapping between the three keeps content in the
 * same place.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Идёт загрузка: крутилка и что именно грузим. */
@Composable
fun BarkLoadingState(
    text: String? = null,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Bark.Space.sectionGap),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
    ) {
        // No progress value is passed, so the indicator is indeterminate and spins for as long as
        // it stays composed.
        CircularProgressIndicator(color = BarkColors.accent, strokeWidth = Bark.Stroke.focus)
        text?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
    }
}
