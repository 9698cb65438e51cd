/*
 * Draws the app's two sign-in screens with Jetpack Compose: a welcome screen that describes the
 * app and hands control to its caller through onShowLogin, and a login screen where the employee
 * types a code. The login screen keeps the typed code in its own remembered state and passes it,
 * trimmed, to onSignIn. While the caller supplies a refusal, the screen shows it as an alert and
 * reports every edit of the field through onRefusalShown. The caller owns the busy flag, the
 * refusal and all navigation. The previews render each state inside BarkTheme.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.R
import agency.uxcode.bark.app.SignInRefusal
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

/**
 * Экран входа: вводят код от администратора. [refusal] — отказ во входе,
 * его текст и следующий шаг. При правке кода после отказа вызывается [onRefusalShown].
 */
@Composable
fun LoginScreen(
    isBusy: Boolean,
    refusal: SignInRefusal?,
    onSignIn: (String) -> Unit,
    onRefusalShown: () -> Unit = {},
) {
    // The code lives only in this composable. It survives recomposition, but because it uses
    // remember rather than rememberSaveable it starts empty again whenever LoginScreen re-enters
    // composition, for example after activity recreation.
    var code by remember { mutableStateOf("") }
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // imePadding adds bottom space equal to the on-screen keyboard, and the vertical scroll
        // lets the user reach the field, alert and button that this space pushes out of view.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .imePadding().padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Эмблема.
            Image(painter = painterResource(R.drawable.img_emblem), contentDescription = null,
                modifier = Modifier.height(Bark.Hit.confirm))
            Text("Барк", style = BarkText.title, color = BarkColors.textStrong)
            Text("Введите код, который вам продиктовали", modifier = Modifier.padding(top = Bark.Space.x2, bottom = Bark.Space.x6),
                style = BarkText.body, color = BarkColors.textSub)

            // The new text is stored before the callback runs. onRefusalShown fires on every
            // keystroke for as long as refusal is non-null, so typing three characters before the
            // caller passes null calls it three times. Capitalization only asks the keyboard for
            // capitals; lowercase letters and hyphens reach onSignIn exactly as typed.
            BarkTextField(
                label = "Код", value = code,
                onValueChange = { code = it; if (refusal != null) onRefusalShown() },
                leadingIcon = BarkIcon.Lock, placeholder = "восемь знаков",
                keyboardType = KeyboardType.Ascii,
                capitalization = KeyboardCapitalization.Characters,
                hint = BarkFieldHint.Help(
                    "Код выдаёт администратор. Можно строчными и с дефисом — разберём.",
                ),
            )

            // Отказ во входе: текст и следующий шаг.
            // Без сети — тон предупреждения, иначе — ошибки.
            if (refusal != null) {
                // The alert appears between the field and the button only while the caller passes
                // a refusal. Clearing it is up to the caller, because this composable never sets
                // refusal itself.
                BarkAlert(
                    tone = if (refusal.isOffline) Bark.Tone.Warning else Bark.Tone.Error,
                    title = refusal.text,
                    body = refusal.nextStep,
                    modifier = Modifier.padding(top = Bark.Space.rowGap),
                )
            }

            // Only leading and trailing whitespace is removed, so " ab-12 " is sent as "ab-12". An
            // empty or blank field still calls onSignIn, with "". isBusy is passed only as the
            // button's loading flag; nothing here blocks the click.
            BarkButton(
                "Войти", size = BarkButtonSize.Large, loading = isBusy,
                modifier = Modifier.padding(top = Bark.Space.sectionGap),
                onClick = { onSignIn(code.trim()) },
            )
        }
    }
}

/**
 * Приветственный экран.
 * Кнопка "У меня есть код" вызывает [onShowLogin].
 */
@Composable
fun WelcomeScreen(
    onShowLogin: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // Unlike the login screen, this column pads for the status and navigation bars. It stacks
        // its content from the top and scrolls when the text is taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The text column takes weight(1f), so it gets whatever width the fixed-size emblem
            // and the spacing leave. A long subtitle therefore wraps instead of pushing past the
            // screen edge.
            Row(
                modifier = Modifier.padding(bottom = Bark.Space.x6),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x4),
            ) {
                Image(
                    painter = painterResource(R.drawable.img_emblem),
                    contentDescription = null,
                    modifier = Modifier.size(Bark.Hit.action),
                )
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text("Барк", style = BarkText.title, color = BarkColors.textStrong)
                    Text(
                        text = "Рабочее приложение сотрудников охранного предприятия",
                        modifier = Modifier.padding(top = Bark.Space.x1),
                        style = BarkText.caption,
                        color = BarkColors.textSub,
                    )
                }
            }
            Text(
                text = "Здесь охранник видит свой расчётный лист, отчитывается о трате чеком и держит связь с объектом. Без сети очередь дождётся связи сама.",
                modifier = Modifier.padding(bottom = Bark.Space.x6),
                style = BarkText.body,
                color = BarkColors.textSub,
            )
            // The three feature rows are fixed text and appear in the order they are written.
            FeatureRow(
                title = "Расчётный лист",
                text = "часы, ставка и каждое удержание — сколько придёт и почему",
            )
            FeatureRow(
                title = "Отчёт о трате",
                text = "чек снимается камерой, остаток пересчитывается сразу",
            )
            FeatureRow(
                title = "Чат объекта",
                text = "переписка, карточки операций и уведомления смены",
            )
            // The callback is passed through unchanged. This screen keeps no state, so what
            // happens next is decided entirely by the caller.
            BarkButton(
                "У меня есть код", size = BarkButtonSize.Large,
                modifier = Modifier.padding(top = Bark.Space.sectionGap),
                onClick = onShowLogin,
            )
            Text(
                text = "Разделы открываются по коду сотрудника. Код выдаёт ваш администратор.",
                modifier = Modifier.padding(top = Bark.Space.rowGap),
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
        }
    }
}

/**
 * Shows a bold title over a smaller grey description. The bottom padding on each row spaces
 * consecutive rows apart, with no divider between them.
 */
@Composable
private fun FeatureRow(title: String, text: String) {
    Column(
        modifier = Modifier.padding(bottom = Bark.Space.x4),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(title, style = BarkText.subtitle, color = BarkColors.textStrong)
        Text(text, modifier = Modifier.padding(top = Bark.Space.x1), style = BarkText.caption, color = BarkColors.textSub)
    }
}

// --- превью ---

@Preview(name = "Приветственный экран", showBackground = true)
@Composable
fun WelcomeScreenPreview() = BarkTheme {
    WelcomeScreen(onShowLogin = {})
}

@Preview(showBackground = true, name = "Вход")
@Composable
private fun LoginPreview() = BarkTheme {
    // Shows the plain state with no refusal and no loading. onRefusalShown keeps its empty
    // default.
    LoginScreen(isBusy = false, refusal = null, onSignIn = {})
}

@Preview(showBackground = true, name = "Вход: код не подошёл")
@Composable private fun LoginRefusalPreview() = BarkTheme {
    // Builds a SignInRefusal directly to reach the alert branch. Which tone it gets depends on how
    // SignInRefusal computes isOffline for the REFUSED kind.
    LoginScreen(
        isBusy = false,
        refusal = SignInRefusal(
            text = "Не получилось войти.",
            kind = SignInRefusal.Kind.REFUSED,
            nextStep = "Код не подошёл. Проверьте его или попросите код у администратора.",
        ),
        onSignIn = {},
    )
}

/**
 * Shows the no-network refusal. As in the previous preview, the alert's tone follows
 * refusal.isOffline and not the preview's name.
 */
@Preview(showBackground = true, name = "Вход: нет сети")
@Composable private fun LoginMobileBlockedPreview() = BarkTheme {
    LoginScreen(
        isBusy = false,
        refusal = SignInRefusal(
            text = "Нет связи с сервером.",
            kind = SignInRefusal.Kind.OFFLINE,
            nextStep = "Проверьте подключение к интернету и нажмите «Войти» ещё раз.",
        ),
        onSignIn = {},
    )
}
