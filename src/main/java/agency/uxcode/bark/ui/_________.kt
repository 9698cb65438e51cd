package agency.uxcode.bark.ui

/** Kind of recording: a voice message or a video circle. */
private enum class ВидЗаписи { Голос, Кружок; }
