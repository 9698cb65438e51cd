/*
 * Renders a muted section title with more space above it than below, marked as a heading so screen
 * readers can move from section to section.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

/** Заголовок раздела списка. */
@Composable
fun BarkSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
) {
    Text(
        title,
        modifier = modifier
            .padding(top = Bark.Space.x4, bottom = Bark.Space.x2)
            .semantics { heading() },
        style = BarkText.sectionTitle,
        color = BarkColors.textSub,
    )
}
