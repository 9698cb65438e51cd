package agency.uxcode.bark.ui

/**
 * Declaration order sets ordinal and compareTo; reordering entries changes both.
 */
enum class СлойПереписки { Пересылка, ЧтоСделать, Вложения, Поиск, Правка, Ответ }
