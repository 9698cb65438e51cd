/*
 * Defers approving one Avito message: invoking passes the message's id to
 * AvitoDialogsService.approve and returns its string.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialogsService
import agency.uxcode.bark.hiring.AvitoMessage

internal class AvitoApproveLambda(private val reply: AvitoMessage) : suspend () -> String {
    override suspend operator fun invoke(): String {
        return AvitoDialogsService.approve(reply.id)
    }
}
