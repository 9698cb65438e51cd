/*
 * Defers resuming a dialog: invoking passes the stored id to AvitoDialogsService.resume, returning
 * its string.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialogsService

internal class AvitoResumeLambda(private val dialogId: String) : suspend () -> String {
    override suspend operator fun invoke(): String {
        return AvitoDialogsService.resume(dialogId)
    }
}
