/*
 * Bundles one dialog with its messages, fields and handoffs into one serializable record; each
 * list becomes empty when the payload omits it.
 */
package agency.uxcode.bark.hiring

import kotlinx.serialization.Serializable

@Serializable
data class AvitoDialogLog(
    val диалог: AvitoDialog,
    val сообщения: List<AvitoMessage> = emptyList(),
    val поля: List<AvitoField> = emptyList(),
    val передачи: List<AvitoHandoff> = emptyList(),
)
