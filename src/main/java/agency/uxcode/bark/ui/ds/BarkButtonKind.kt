package agency.uxcode.bark.ui.ds

/** Вид кнопки. */
enum class BarkButtonKind { Primary, Stroke, Ghost, Danger, Dark }
