/*
 * Defers sending stored text to a dialog through AvitoDialogsService.write, returning the string
 * that call yields.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.hiring.AvitoDialogsService

internal class AvitoWriteLambda(private val dialogId: String, private val text: String) :
    suspend () -> String {
    override suspend operator fun invoke(): String {
        return AvitoDialogsService.write(dialogId, text)
    }
}
