package agency.uxcode.bark.ui

import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.net.AppNotification
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkBadge
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconBubble
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun NotificationsScreen(
    items: List<AppNotification>,
    unread: Int,
    isLive: Boolean,
    isAllowed: Boolean = true,
    onAllow: () -> Unit = {},
    onMarkAllRead: () -> Unit,
    onBack: () -> Unit,
    onCheck: (() -> Unit)? = null,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            BarkBackBar(text = null, onBack = onBack)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Что нового", color = BarkColors.textStrong, style = BarkText.title)
                Spacer(Modifier.weight(1f))
                if (unread > 0) {
                    BarkLinkButton(text = "Прочитано", onClick = onMarkAllRead)
                }
            }
            if (onCheck != null) {
                BarkLinkButton(
                    text = "Проверить уведомления",
                    icon = BarkIcon.Notification,
                    onClick = onCheck,
                )
            }
            if (!isAllowed) {
                BarkAlert(
                    tone = Bark.Tone.Information,
                    title = "Телефон не показывает эти сообщения в шторке",
                    body = "Разрешите показ — и о просьбе выдать деньги вы узнаете сразу, не открывая приложение.",
                    actionLabel = "Разрешить",
                    onAction = onAllow,
                )
            }
            if (items.isEmpty()) {
                BarkEmptyState(
                    title = "Пока ничего не приходило",
                    body = if (isLive) "Здесь появятся просьбы о деньгах, решения финотдела и передачи от сменщиков." else "Связи нет. Всё, что случилось, приедет сюда, как только она появится.",
                )
            } else {
                // Все уведомления — одна карта (список), записи разделены линией.
                BarkCard {
                    Column {
                        items.forEachIndexed { index, item ->
                            if (index > 0) BarkDivider()
                            NotificationRow(notification = item)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(notification: AppNotification) {
    val isUnread = notification.read_at == null
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Bark.Space.x3),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x3),
        verticalAlignment = Alignment.Top,
    ) {
        BarkIconBubble(
            icon = notificationIcon(notification.type_code),
            tone = if (isUnread) Bark.Tone.Warning else null,
        )
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isUnread) {
                    BarkBadge(tone = Bark.Tone.Information, text = "новое")
                    Spacer(Modifier.padding(end = Bark.Space.x2))
                }
                Text(notification.type_title, color = BarkColors.textSub, style = BarkText.caption)
                DeviceMoment.millis(notification.created_at)?.let { millis ->
                    Spacer(Modifier.weight(1f))
                    Text(TimeText.short(millis), color = BarkColors.textSub, style = BarkText.caption)
                }
            }
            Text(notification.title, color = BarkColors.textStrong, style = BarkText.label)
            notification.body?.let { Text(it, color = BarkColors.textSub, style = BarkText.caption) }
            СводкаПотерь(notification = notification)
        }
    }
}

/** Сводка потерь из payload уведомления. Без payload, а также без потерь и без
 * итоговой суммы не рисуется. */
@Composable
private fun СводкаПотерь(notification: AppNotification) {
    val payload = notification.payload ?: return
    if (payload.losses.isEmpty() && payload.total_amount == null) return
    Column(
        modifier = Modifier.padding(top = Bark.Space.x2),
        verticalArrangement = Arrangement.spacedBy(Bark.Space.x1),
    ) {
        payload.losses.forEach { loss ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Пустой title заменяется на loss_type.
                Text(loss.title.ifBlank { loss.loss_type }, color = BarkColors.textSub, style = BarkText.caption)
                Text(MoneyFormat.money(loss.amount), color = BarkColors.textStrong, style = BarkText.caption)
            }
        }
        payload.total_amount?.let { total ->
            BarkDivider()
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Всего потеряно", color = BarkColors.textSub, style = BarkText.caption)
                BarkMoney(value = BarkMoneyValue.Known(total), scale = BarkMoneyScale.Row)
            }
            if (total == 0L) {
                Text(
                    text = "за месяц ничего не потеряно",
                    color = BarkColors.textSub,
                    style = BarkText.caption,
                )
            }
        }
    }
}

private fun notificationIcon(code: String): BarkIcon =
    when {
        code.contains("request") -> BarkIcon.Issue
        code.contains("claim") -> BarkIcon.Cash
        code.contains("transfer") -> BarkIcon.Handover
        code.contains("payroll") -> BarkIcon.Coins
        else -> BarkIcon.Info
    }

@Preview(showBackground = true)
@Composable
private fun NotificationsPreview() = BarkTheme { NotificationsScreen(items = emptyList(), unread = 0, isLive = false, onMarkAllRead = {}, onBack = {}) }
