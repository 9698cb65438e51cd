/*
 * Supplies two fixed lazy-list items for the chat timeline: a spinner row for while the assistant
 * is working and an inline hint for when no reply has come. Both are LazyItemScope lambdas, so
 * they can be passed straight in as item content. Both add Bark.Space.x2 top padding to set them
 * apart from the preceding item.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkText
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Composable lambdas hoisted into a singleton so they are created only once.
internal object ComposableSingletonsChatScreenKt {
    val assistantThinking: @Composable LazyItemScope.() -> Unit = {
        // Typing indicator — spinner + label, caption, textSub.
        Row(
            Modifier.fillMaxWidth().padding(top = Bark.Space.x2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner is sized by the Bark.Space.x4 token and shares the label's textSub
            // color, with a thin 2 dp stroke.
            CircularProgressIndicator(
                Modifier.size(Bark.Space.x4),
                color = BarkColors.textSub,
                strokeWidth = 2.dp,
            )
            // Gap of Bark.Space.x2 between spinner and label, matching the top padding.
            Spacer(Modifier.width(Bark.Space.x2))
            Text("Помощник думает", color = BarkColors.textSub, style = BarkText.caption)
        }
    }

    /**
     * The two string literals are joined into one, so the hint shows as a single message.
     */
    val assistantSilent: @Composable LazyItemScope.() -> Unit = {
        // Hint shown when the assistant has not replied in time.
        BarkInlineHint(
            "Помощник не ответил за минуту. Потяните переписку вниз — возможно, ответ уже пришёл. " +
                "Не помогло — спросите ещё раз.",
            Modifier.padding(top = Bark.Space.x2),
        )
    }
}
