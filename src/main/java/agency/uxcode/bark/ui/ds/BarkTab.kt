package agency.uxcode.bark.ui.ds

/**
 * Bottom-nav tab. `activeIcon` is optional — use a filled / different
 * variant for the active state when one exists.
 */
data class BarkTab(
  val id: String,
  val title: String,
  val icon: BarkIcon,
  val activeIcon: BarkIcon? = null,
  val unread: Int = 0,
)
