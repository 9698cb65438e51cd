/*
 * Sends raw video bytes, passing true where the Ролик attachment route passes false.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ChatModel

internal suspend fun chatRouteSendVideo(
    model: ChatModel,
    bytes: ByteArray,
) {
    model.sendVideo(bytes, true)
}
