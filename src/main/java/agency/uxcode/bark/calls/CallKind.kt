/*
 * Defines audio and video call kinds with their wire strings and display titles; of maps a string
 * back to a kind, giving null for null or unknown input.
 */
package agency.uxcode.bark.calls

enum class CallKind(val raw: String) {
  AUDIO("audio"),
  VIDEO("video");

  /** Название вида звонка. */
  val title: String
    get() = when (this) {
      AUDIO -> "Звонок"
      VIDEO -> "Видеозвонок"
    }

  /** Видеозвонок ли это. */
  val isVideo: Boolean get() = this == VIDEO

  companion object {
    fun of(raw: String?): CallKind? = entries.firstOrNull { it.raw == raw }
  }
}
