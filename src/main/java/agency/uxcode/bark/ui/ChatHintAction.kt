/*
 * Pairs a hint's title with the callback run for it.
 */
package agency.uxcode.bark.ui

data class ChatHintAction(val title: String, val action: () -> Unit)
