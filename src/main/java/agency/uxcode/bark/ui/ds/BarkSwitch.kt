/*
 * Draws a full-width row with a label, an optional caption under it and a trailing Switch. The row
 * itself carries the toggle semantics and the click handling, so a tap anywhere on it calls
 * onCheckedChange with the flipped value.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** Строка с переключателем: нажатие по всей строке переключает [checked]. */
@Composable
fun BarkSwitch(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    supporting: String? = null,
) {
    // The row is the toggleable element with role Switch, so its whole area is the tap target and
    // holds the accessibility state. Its height never drops below Bark.Hit.min.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Bark.Hit.min)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the texts all the width the switch leaves, which keeps the switch at the
        // end of the row.
        Column(Modifier.weight(1f)) {
            Text(label, style = BarkText.value, color = BarkColors.textStrong)
            supporting?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
        }
        // With onCheckedChange null the Switch takes no clicks of its own and so doesn't fire a
        // second toggle. It only mirrors checked.
        Switch(checked = checked, onCheckedChange = null)
    }
}
