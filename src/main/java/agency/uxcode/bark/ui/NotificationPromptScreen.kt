/*
 * Draws a full-screen Compose prompt about notification access, with two stacked actions below it.
 * The title, paragraphs, button labels and hero icon all come from exhaustive when expressions
 * over NotificationAccess.Prompt, so a new Prompt value will not compile until every mapper
 * handles it. NotificationPromptScreen only does the layout and holds no state. It passes
 * onPrimary and onLater straight to the two buttons, so the caller decides what each mode's
 * actions do. The previews render two of the modes inside BarkTheme.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.NotificationAccess
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

/**
 * The pre-grant and recovery screen for notification access. One layout,
 * three modes:
 *
 *   ASK: before the notification permission is requested.
 *   SETTINGS: notifications are switched off in the phone's settings.
 *   BATTERY: the phone's background restrictions keep notifications from
 *        arriving while it is locked.
 *
 * onPrimary runs the mode's primary action, onLater is the deferring button.
 */
@Composable
fun NotificationPromptScreen(
    mode: NotificationAccess.Prompt,
    onPrimary: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier.fillMaxSize(), color = BarkColors.bg) {
        // The outer column stacks a weighted content area above the button column. The buttons are
        // measured first and the weighted column gets the height that is left, so the buttons stay
        // at the bottom of the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x4),
        ) {
            // weight(1f) gives this column a fixed height to scroll within. spacedBy with
            // CenterVertically puts x6 gaps between the icon, the title and the paragraph group,
            // and centres them when they need less height than they have.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    // Scrolls when the content is taller than the space above
                    // the buttons.
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x6, Alignment.CenterVertically),
            ) {
            BarkIconView(
                icon = promptIcon(mode),
                size = BarkIconSize.Hero,
                tint = BarkColors.textSub,
            )
            // The heading semantics mark the title as a heading for screen readers, so they can
            // jump to it.
            Text(
                text = promptTitle(mode),
                modifier = Modifier.semantics { heading() },
                color = BarkColors.textStrong,
                textAlign = TextAlign.Center,
                style = BarkText.title,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
            ) {
                // Each string from promptParagraphs becomes its own centred Text. The x3 gap
                // between paragraphs is set by the inner column, apart from the larger x6 gap
                // around the group.
                for (paragraph in promptParagraphs(mode)) {
                    Text(
                        text = paragraph,
                        modifier = Modifier.fillMaxWidth(),
                        color = BarkColors.textSub,
                        textAlign = TextAlign.Center,
                        style = BarkText.body,
                    )
                }
            }
            } // scrolling column
            // The buttons sit outside the scrolling column, so they stay on screen however long
            // the text is. The top padding keeps them clear of the content above.
            Column(
                modifier = Modifier.padding(top = Bark.Space.x4),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            ) {
                // Only the primary button sets size Large. The deferring button keeps BarkButton's
                // default size and takes the Ghost kind.
                BarkButton(
                    text = promptPrimary(mode),
                    onClick = onPrimary,
                    modifier = Modifier.fillMaxWidth(),
                    size = BarkButtonSize.Large,
                )
                BarkButton(
                    text = promptLater(mode),
                    onClick = onLater,
                    modifier = Modifier.fillMaxWidth(),
                    kind = BarkButtonKind.Ghost,
                )
            }
        }
    }
}

/** Hero title for each mode. */
fun promptTitle(mode: NotificationAccess.Prompt): String = when (mode) {
    NotificationAccess.Prompt.ASK -> "Чтобы не пропустить важное"
    NotificationAccess.Prompt.SETTINGS ->
        "Уведомления выключены в настройках телефона"
    NotificationAccess.Prompt.BATTERY ->
        "Чтобы уведомления приходили на заблокированный телефон"
}

/** Body paragraphs, two for each mode. */
fun promptParagraphs(mode: NotificationAccess.Prompt): List<String> = when (mode) {
    // In ASK mode the first paragraph says what Bark will notify about, and the second says what
    // the lock screen will show.
    NotificationAccess.Prompt.ASK -> listOf(
        "«Барк» сообщит, когда вам написали, позвонили или ждут решения по деньгам, даже если экран заблокирован.",
        "На замке будут только слова «Новое сообщение» или «Входящий звонок», без имён и сумм.",
    )
    NotificationAccess.Prompt.SETTINGS -> listOf(
        "Без них «Барк» не сообщит о сообщении или звонке, пока экран заблокирован.",
        "Откройте настройки и включите уведомления для «Барка».",
    )
    // In BATTERY mode the first paragraph gives the steps and the second gives the reason, the
    // reverse of the order used for SETTINGS.
    NotificationAccess.Prompt.BATTERY -> listOf(
        "Включите «Автозапуск» для «Барка». В разделе «Батарея» выберите «Без ограничений».",
        "Телефоны этой марки сами усыпляют приложения, которым не разрешили работать в фоне, и тогда уведомление не доходит.",
    )
}

/** Primary button label. SETTINGS and BATTERY share one. */
fun promptPrimary(mode: NotificationAccess.Prompt): String = when (mode) {
    NotificationAccess.Prompt.ASK -> "Включить уведомления"
    // Both settings modes show the same label. What the button opens depends only on the onPrimary
    // the caller passes in.
    NotificationAccess.Prompt.SETTINGS,
    NotificationAccess.Prompt.BATTERY -> "Открыть настройки"
}

/** Label of the deferring button. ASK and SETTINGS share one. */
fun promptLater(mode: NotificationAccess.Prompt): String = when (mode) {
    NotificationAccess.Prompt.ASK,
    NotificationAccess.Prompt.SETTINGS -> "Не сейчас"
    // In BATTERY mode the deferring button reads as an acknowledgement, "Понятно", yet pressing it
    // still calls onLater.
    NotificationAccess.Prompt.BATTERY -> "Понятно"
}

/** Hero icon for each mode. */
private fun promptIcon(mode: NotificationAccess.Prompt): BarkIcon = when (mode) {
    NotificationAccess.Prompt.ASK -> BarkIcon.Notification
    NotificationAccess.Prompt.SETTINGS -> BarkIcon.NotificationOff
    NotificationAccess.Prompt.BATTERY -> BarkIcon.Settings
}

/**
 * There are previews for ASK and BATTERY only. Each passes no-op lambdas for both buttons.
 */
@Preview
@Composable
private fun PromptAskPreview() {
    BarkTheme { NotificationPromptScreen(NotificationAccess.Prompt.ASK, {}, {}) }
}

@Preview
@Composable
private fun PromptBatteryPreview() {
    BarkTheme { NotificationPromptScreen(NotificationAccess.Prompt.BATTERY, {}, {}) }
}
