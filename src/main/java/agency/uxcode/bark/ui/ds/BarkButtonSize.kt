package agency.uxcode.bark.ui.ds

/** Размеры кнопки. */
enum class BarkButtonSize { Regular, Large, Confirm }
