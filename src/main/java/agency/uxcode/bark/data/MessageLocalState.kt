/*
 * Defines message states as plain Int constants numbered 0 through 4, DRAFT to FAILED.
 */
package agency.uxcode.bark.data

/**
 * Локальные состояния сообщений диалога.
 */
object MessageLocalState {
    const val DRAFT = 0
    const val QUEUED = 1
    const val SENDING = 2
    const val AT_SERVER = 3
    const val FAILED = 4
}
