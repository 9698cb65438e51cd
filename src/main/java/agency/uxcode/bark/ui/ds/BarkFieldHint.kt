package agency.uxcode.bark.ui.ds

/**
 * Состояние подсказки под полем ввода.
 */
sealed interface BarkFieldHint {
    /**
     * None shows nothing under the field. Help carries neutral text.
     */
    data object None : BarkFieldHint
    data class Help(val text: String) : BarkFieldHint

    /** what — что не так, next — что делать дальше. */
    data class Error(val what: String, val next: String) : BarkFieldHint
}
