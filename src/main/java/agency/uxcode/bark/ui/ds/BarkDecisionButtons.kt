/*
 * Places up to two caller-supplied slots side by side across the full width with an x3 gap. The
 * slots run in the Row's scope, so they can use weight to share the width.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Две кнопки решения в ряд: [leading] слева, [trailing] справа. */
@Composable
fun BarkDecisionButtons(
    modifier: Modifier = Modifier,
    leading: (@Composable RowScope.() -> Unit)? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3)) {
        // A null slot is simply skipped, so a single slot sits alone with no gap.
        leading?.invoke(this)
        trailing?.invoke(this)
    }
}
