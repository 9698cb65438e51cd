/*
 * Runs a call's media over a LiveKit room behind CallMediaEngine. join switches audio to
 * communication mode on the loudspeaker and creates the room. It then starts a coroutine that
 * rebuilds the participant list on room events, starts the call foreground service, and connects
 * while publishing the microphone and, for video, the camera. room and eventsJob are shared state:
 * a failed join rolls back every step, and leave cancels, disconnects, stops the service and
 * clears the list.
 */
package agency.uxcode.bark.calls

import agency.uxcode.bark.net.BarkError
import android.content.Context
import android.media.AudioManager
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Медиа-движок звонков поверх LiveKit: подключение к комнате, публикация микрофона/камеры,
 * учёт участников и переключение аудио-маршрута.
 *
 * Маршрут на громкую связь переключается через системный [AudioManager].
 */
class LiveKitMedia(
    private val context: Context,
    private val scope: CoroutineScope,
) : CallMediaEngine {

    /**
     * Null means no active call, so the microphone and camera toggles and refreshParticipants do
     * nothing.
     */
    private var room: Room? = null
    /**
     * Any earlier collector is cancelled before join launches a new one, so one room's events
     * never feed the list twice.
     */
    private var eventsJob: Job? = null

    /**
     * The whole list is replaced on each refresh, so collectors always receive a complete
     * snapshot.
     */
    private val participantState = MutableStateFlow<List<CallParticipant>>(emptyList())
    override val participants: Flow<List<CallParticipant>> = participantState

    override suspend fun join(url: String, room: String, token: String, video: Boolean) {
        // Checked before any audio, room or service change, so this failure leaves nothing to
        // undo.
        if (url.isBlank()) {
            throw BarkError(
                code = "media_no_url",
                message = "сервер не сказал, где сводить звук",
                hint = "адрес службы приходит вместе с пропуском в комнату",
                nextAction = "обновите приложение либо сообщите администратору",
            )
        }
        configureAudioForCall()
        val lkRoom = LiveKit.create(context.applicationContext)
        this.room = lkRoom

        // Слушаем события комнаты и пересобираем список участников для экрана.
        eventsJob?.cancel()
        // Runs in the scope passed to the constructor, so cancelling that scope also stops the
        // refreshes.
        eventsJob = scope.launch {
            lkRoom.events.events.collect { event ->
                when (event) {
                    is RoomEvent.ParticipantConnected,
                    is RoomEvent.ParticipantDisconnected,
                    is RoomEvent.ActiveSpeakersChanged,
                    is RoomEvent.TrackSubscribed,
                    is RoomEvent.TrackUnsubscribed,
                    is RoomEvent.TrackMuted,
                    is RoomEvent.TrackUnmuted -> refreshParticipants()
                    else -> Unit
                }
            }
        }

        // Foreground-служба на время разговора; останавливается при выходе или сбое входа.
        CallForegroundService.начать(context.applicationContext, video)

        try {
            lkRoom.connect(url, token)
            // Локальный микрофон — всегда; камера — только в видеозвонке.
            lkRoom.localParticipant.setMicrophoneEnabled(true)
            if (video) lkRoom.localParticipant.setCameraEnabled(true)
        } catch (e: Exception) {
            // Undoes join in full: the collector, room, service, loudspeaker and audio mode. The
            // cause is then rethrown as a BarkError whose hint is its message or class name.
            eventsJob?.cancel()
            eventsJob = null
            lkRoom.disconnect()
            this.room = null
            CallForegroundService.закончить(context.applicationContext)
            getAudioManager()?.isSpeakerphoneOn = false
            getAudioManager()?.mode = AudioManager.MODE_NORMAL
            throw BarkError(
                code = "media_join_failed",
                message = "не вышло войти в разговор",
                hint = e.message ?: e.javaClass.simpleName,
                nextAction = "попробуйте позвонить ещё раз",
            )
        }
        // Picks up participants already in the room without waiting for a room event.
        refreshParticipants()
    }

    override suspend fun leave() {
        eventsJob?.cancel()
        eventsJob = null
        room?.disconnect()
        room = null
        CallForegroundService.закончить(context.applicationContext)
        participantState.value = emptyList()
        // Returns the system audio mode to normal after the call.
        getAudioManager()?.mode = AudioManager.MODE_NORMAL
    }

    override suspend fun setMicrophone(on: Boolean) {
        room?.localParticipant?.setMicrophoneEnabled(on)
        refreshParticipants()
    }

    override suspend fun setCamera(on: Boolean) {
        room?.localParticipant?.setCameraEnabled(on)
        refreshParticipants()
    }

    override suspend fun setLoudspeaker(on: Boolean) {
        // Touches only audio routing, so it works with or without a room.
        getAudioManager()?.isSpeakerphoneOn = on
    }

    /**
     * Yields null if the service is not an AudioManager, and every caller then skips its audio
     * change.
     */
    private fun getAudioManager(): AudioManager? =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    private fun configureAudioForCall() {
        val am = getAudioManager() ?: return
        // Режим связи; по умолчанию звук идёт на громкую связь.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        am.isSpeakerphoneOn = true
    }

    /** Пересобирает список участников из текущего состояния комнаты. */
    internal fun refreshParticipants() {
        val lkRoom = room ?: return
        // Only remote participants are listed. A participant with no audio publications counts as
        // muted, because all() over an empty set is true. A blank name falls back to identity,
        // then to "—".
        val remotes = lkRoom.remoteParticipants.values.map { p ->
            CallParticipant(
                id = p.identity?.value ?: p.sid.value,
                name = p.name?.takeIf { it.isNotBlank() } ?: p.identity?.value ?: "—",
                isSpeaking = p.isSpeaking,
                hasVideo = p.videoTrackPublications.any { (pub, _) ->
                    pub.subscribed && !pub.muted
                },
                isMuted = p.audioTrackPublications.all { (pub, _) ->
                    pub.muted
                },
            )
        }
        // Sorting by name keeps the order steady across refreshes.
        participantState.value = remotes.sortedBy { it.name }
    }
}
