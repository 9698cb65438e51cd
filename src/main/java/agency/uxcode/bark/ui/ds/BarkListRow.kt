/*
 * Builds one list row: an optional icon bubble, a title block that takes the spare width, a
 * right-hand column of trailing details, and a chevron when the row is clickable. Trailing details
 * are independent and stack in a fixed order: money, value, status badge, time, progress bar.
 * onClick controls both the click behaviour and whether the chevron appears.
 */
package agency.uxcode.bark.ui.ds

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

/**
 * Строка списка: иконка в бабле, заголовок с подписью и справа — сумма, значение, статус, время и
 * доля отправки. С [onClick] строка нажимается и показывает шеврон.
 */
@Composable
fun BarkListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: BarkIcon? = null,
    iconTone: Bark.Tone? = null,
    value: String? = null,
    trailingValue: BarkMoneyValue? = null,
    status: BarkOperationStatus? = null,
    time: String? = null,
    trailingShare: Double? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Bark.Hit.row)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(vertical = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon?.let { BarkIconBubble(it, tone = iconTone) }
        // Weight 1f pushes the trailing column and chevron to the right edge and lets a long title
        // wrap instead of squeezing them.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Text(title, style = BarkText.value, color = BarkColors.textStrong)
            subtitle?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
        }
        // The trailing column is composed only when at least one trailing item is present, so a
        // row without any gets no empty column and no extra spacedBy gap.
        if (trailingValue != null || value != null || status != null || time != null || trailingShare != null) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
                trailingValue?.let { BarkMoney(it, scale = BarkMoneyScale.Row, alignment = Alignment.End) }
                value?.let { Text(it, style = BarkText.value, color = BarkColors.textSub) }
                status?.let { BarkStatusBadge(it) }
                time?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
                // Here the bar is fixed at x12 wide instead of filling the row; BarkProgressBar
                // clamps the share to 0..1.
                trailingShare?.let { BarkProgressBar(it, Modifier.width(Bark.Space.x12)) }
            }
        }
        if (onClick != null) BarkIconView(BarkIcon.ChevronRight, size = BarkIconSize.Inline, tint = BarkColors.textSub)
    }
}
