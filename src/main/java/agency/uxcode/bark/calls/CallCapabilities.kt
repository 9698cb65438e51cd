/*
 * A serializable set of call capabilities: a call is available when audio or video is supported,
 * and NONE supports neither.
 */
package agency.uxcode.bark.calls

import kotlinx.serialization.Serializable

@Serializable
data class CallCapabilities(
    val audio: Boolean,
    val video: Boolean,
    val max_participants: Int,
) {
    val isAvailable: Boolean get() = audio || video

    companion object {
        val NONE = CallCapabilities(false, false, 0)
    }
}
