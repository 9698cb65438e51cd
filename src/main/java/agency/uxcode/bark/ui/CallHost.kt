package agency.uxcode.bark.ui

import agency.uxcode.bark.app.SystemSettings
import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.calls.CallKind
import agency.uxcode.bark.calls.CallPermissions
import agency.uxcode.bark.calls.CallProblem

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext

import kotlinx.coroutines.launch

/**
 * Носит звонок: экран звонка и запрос прав на микрофон и камеру.
 *
 * Отказанный микрофон уходит в [CallCenter.permissionRefused].
 */
@Composable
fun CallHost(center: CallCenter) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Что выполнить, когда права выдадут.
    val pending = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Просил ли последний запрос видео — это уходит в центр при отказе.
    val waitingForVideo = remember { mutableStateOf(false) }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { ответ ->
        val onGranted = pending.value
        // Cleared before running, so each pending action runs at most once, even if another result
        // arrives.
        pending.value = null
        // A result with nothing pending is dropped.
        if (onGranted == null) return@rememberLauncherForActivityResult

        // Any refused permission counts as a refusal; the center hears whether video was asked.
        if (CallPermissions.allGranted(ответ)) {
            onGranted()
        } else {
            center.permissionRefused(waitingForVideo.value)
        }
    }

    /**
     * Спросить звонковые права, а если уже даны — сразу выполнить.
     * Принять звонок и перезвонить — в обоих одно и то же, меняется
     * только что делать после согласия.
     */
    fun спросить(kind: CallKind, then: () -> Unit) {
        val missing = CallPermissions.missing(context, kind)

        // Nothing is missing, so the action runs at once without showing a dialog.
        if (missing.isEmpty()) {
            then()
        } else {
            // Set before launching, because the result callback gets only the grant map, not the
            // call kind.
            waitingForVideo.value = kind.isVideo
            pending.value = then
            launcher.launch(missing.toTypedArray())
        }
    }

    // Вид звонка: текущего или завершённого, по умолчанию аудио.
    val kind = CallKind.of(
        center.stage.call?.kind
            ?: (center.stage as? CallCenter.Stage.Ended)?.звонок?.kind
    ) ?: CallKind.AUDIO

    CallScreen(
        center = center,
        onAccept = {
            спросить(kind) { scope.launch { center.accept() } }
        },
        onRedial = {
            спросить(kind) { scope.launch { center.redial() } }
        },
        onOpenSettings = {
            SystemSettings.openApp(context)
        },
    )
}

/**
 * Начать звонок: сначала спросить то, что звонку нужно, и только после
 * согласия звонить. Возвращает действие, принимающее вид звонка.
 *
 * Проблема звонка уходит в [onProblem].
 */
@Composable
fun rememberCallStarter(
    center: CallCenter,
    chatId: String,
    onProblem: (CallProblem) -> Unit,
): (CallKind) -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Какой звонок ждёт ответа на запрос прав.
    val asking = remember { mutableStateOf<CallKind?>(null) }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { ответ ->
        val kind = asking.value
        // Cleared first, so one result starts at most one call.
        asking.value = null
        // A result with no call waiting is ignored.
        if (kind == null) return@rememberLauncherForActivityResult

        if (CallPermissions.allGranted(ответ)) {
            scope.launch {
                // A null result means the call started without a problem.
                center.call(chatId, kind)?.let(onProblem)
            }
        } else {
            // Центр об отказе не знает — сообщаем сами.
            onProblem(CallProblem.microphoneRefused(kind.isVideo))
        }
    }

    return { хочет ->
        val missing = CallPermissions.missing(context, хочет)

        if (missing.isEmpty()) {
            scope.launch {
                center.call(chatId, хочет)?.let(onProblem)
            }
        } else {
            // Remembered here, because the launcher result does not carry which call kind was
            // requested.
            asking.value = хочет
            launcher.launch(missing.toTypedArray())
        }
    }
}
