/*
 * Keeps a queue-wait pause in milliseconds and a helper that returns an operation status's title.
 */
package agency.uxcode.bark.app

import agency.uxcode.bark.ui.ds.BarkOperationStatus

// Пауза ожидания очереди, мс.
private const val ЖДЁМ_ОЧЕРЕДЬ_МС = 700L

fun statusTitle(status: BarkOperationStatus): String = status.title
