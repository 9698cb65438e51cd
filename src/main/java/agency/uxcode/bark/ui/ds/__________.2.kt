package agency.uxcode.bark.ui.ds

/**
 * Declaration order fixes the ordinals: Пройден is 0 and Впереди is 3.
 */
private enum class ШагДорожки { Пройден, Текущий, Неудача, Впереди }
