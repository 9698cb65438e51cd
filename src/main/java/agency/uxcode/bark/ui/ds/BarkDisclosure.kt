/*
 * Renders an expandable section that keeps its open flag locally. Tapping the title row flips the
 * flag, and the chevron points up or down to match. The content is composed only while the section
 * is open.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/** Раскрывающийся пункт: заголовок с шевроном; нажатие показывает или прячет [content]. */
@Composable
fun BarkDisclosure(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // rememberSaveable keeps the open flag across configuration changes and saved-state restore;
    // the section starts closed.
    var открыт by rememberSaveable { mutableStateOf(false) }
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        // The row is a toggleable button at least the minimum hit height tall, and its
        // onValueChange writes the new value straight into открыт.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Bark.Hit.min)
                .toggleable(value = открыт, role = Role.Button, onValueChange = { открыт = it }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, Modifier.weight(1f), style = BarkText.value, color = BarkColors.textStrong)
            BarkIconView(
                if (открыт) BarkIcon.ChevronUp else BarkIcon.ChevronDown,
                size = BarkIconSize.Inline,
                tint = BarkColors.textSub,
            )
        }
        // Closing the section removes the content from composition, so any state it remembers
        // internally is dropped and recreated when it is reopened.
        if (открыт) content()
    }
}
