package agency.uxcode.bark.calls

/**
 * Участник комнаты.
 *
 * [name] — отображаемое имя. [hasVideo]/[isMuted] — состояние видео и микрофона.
 */
data class CallParticipant(
    val id: String,
    val name: String,
    val isSpeaking: Boolean = false,
    val hasVideo: Boolean = false,
    val isMuted: Boolean = false,
)
