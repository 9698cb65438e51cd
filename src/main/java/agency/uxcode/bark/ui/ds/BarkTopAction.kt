package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.chat.MediaCache

/**
 * Trailing slot of the app top bar. Sealed so callers can't compose
 * arbitrary content here.
 */
sealed interface BarkTopAction {
  /**
   * Every variant carries a label and onClick, so the bar can wire both without matching on the
   * subtype.
   */
  val label: String
  val onClick: () -> Unit

  /** Trailing avatar (face). */
  data class Face(
    val name: String?,
    val fileId: String?,
    val media: MediaCache?,
    override val label: String,
    override val onClick: () -> Unit,
  ) : BarkTopAction

  /** Trailing icon button with an optional badge. */
  data class Icon(
    val icon: BarkIcon,
    override val label: String,
    val badge: Int? = null,
    override val onClick: () -> Unit,
  ) : BarkTopAction
}
