/*
 * Renders a full-width checkbox row in which the whole row is the toggle target. The row holds a
 * text label with an optional hint below it. The checked state is owned by the caller.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Строка с флажком: нажатие по всей строке переключает [checked]. Под подписью [text] — пояснение [hint].
 */
@Composable
fun BarkCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    text: String? = null,
    hint: String? = null,
) {
    // Tapping the row passes the opposite of checked to onCheckedChange. The box changes only
    // after the caller feeds the new value back in.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Bark.Hit.min)
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onCheckedChange makes the Material checkbox display-only, so taps go to the row's
        // toggleable and are handled only once.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            colors = CheckboxDefaults.colors(checkedColor = BarkColors.primary),
        )
        Column(Modifier.weight(1f)) {
            // A null text still lays out an empty label line above the hint.
            Text(text ?: "", style = BarkText.value, color = BarkColors.textStrong)
            hint?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
        }
    }
}
