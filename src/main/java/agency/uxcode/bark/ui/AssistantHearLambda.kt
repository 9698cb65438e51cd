/*
 * Reads a recorded voice file's bytes, hands them to AssistantModel.hear, stores the returned
 * string or null in Compose state, then deletes the file.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.AssistantModel
import agency.uxcode.bark.chat.VoiceRecorder
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AssistantHearLambda(
    private val model: AssistantModel,
    private val recorded: VoiceRecorder.Recorded,
    private val refusal: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bytes = recorded.file.readBytes()
        // Writing the MutableState makes composables that read refusal recompose with the result.
        refusal.value = model.hear(bytes)
        // The delete runs only after hear returns, so an exception from reading or hearing leaves
        // the file on disk.
        recorded.file.delete()
    }
}
