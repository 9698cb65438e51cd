/*
 * Forwards one message to the chosen chat by id and, only when the model reports success, puts a
 * notice naming that chat into blockedDelegate.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel
import agency.uxcode.bark.data.ChatRow
import agency.uxcode.bark.data.MessageRow

import androidx.compose.runtime.MutableState

suspend fun chatRouteForward(
    model: ChatModel,
    сообщение: MessageRow,
    чат: ChatRow,
    blockedDelegate: MutableState<String?>,
) {
    if (model.forward(сообщение, чат.chatId)) {
        // The notice says the message leaves once a connection appears.
        blockedDelegate.value =
            "Переслал в «${названиеЧата(чат)}». Уйдёт, как появится связь."
    }
}
