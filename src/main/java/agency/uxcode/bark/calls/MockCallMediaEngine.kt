package agency.uxcode.bark.calls

import agency.uxcode.bark.net.BarkError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** test/preview double: не слышит ничего, зато записывает. */
open class MockCallMediaEngine(
    roster: List<CallParticipant> = emptyList(),
) : CallMediaEngine {

    /** тесты крутят это до и после входа, как умеет настоящая комната. */
    var roster: List<CallParticipant> = roster
        set(value) {
            // Setting the roster publishes it right away only while joined, so tests can change
            // participants while a call is live.
            field = value
            if (joinedRoom != null) rosterFlow.value = value
        }

    // до входа в комнату участников не видно
    private val rosterFlow = MutableStateFlow<List<CallParticipant>>(emptyList())
    /**
     * Starts empty regardless of the constructor roster; only join publishes it.
     */
    override val participants: Flow<List<CallParticipant>> = rosterFlow

    var joinedUrl: String? = null
        private set
    var joinedRoom: String? = null
        private set
    var joinedToken: String? = null
        private set
    var leaves = 0
        private set
    var microphone = true
        private set
    var camera = false
        private set
    var loudspeaker = true
        private set
    var refuses = false

    override suspend fun join(url: String, room: String, token: String, video: Boolean) {
        // A refused join throws before recording anything, so the joined fields stay null.
        if (refuses)
            throw BarkError(
                "media_refused",
                "комната не приняла пропуск",
                httpStatus = 403,
            )
        joinedUrl = url
        joinedRoom = room
        joinedToken = token
        // Joining resets the camera from the video flag, overriding any earlier setCamera.
        camera = video
        rosterFlow.value = roster
    }

    override suspend fun leave() {
        leaves += 1
        joinedUrl = null
        joinedRoom = null
        joinedToken = null
        // Leaving clears only the flow; roster is kept, so the next join shows it again.
        rosterFlow.value = emptyList()
    }

    override suspend fun setMicrophone(on: Boolean) {
        microphone = on
    }

    override suspend fun setCamera(on: Boolean) {
        camera = on
    }

    override suspend fun setLoudspeaker(on: Boolean) {
        loudspeaker = on
    }
}
