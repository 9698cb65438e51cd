package agency.uxcode.bark.ui

/** Четыре вкладки нижней панели. */
enum class Section(val title: String) {
    /**
     * Reordering entries changes their ordinal values and the order of entries.
     */
    Money("Деньги"),
    Chats("Чаты"),
    Shift("Смена"),
    Access("Доступы"),
}
