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
    data class Error(val what: String, val next: String) : BarkFieldHint {
        /** The names some screens give what and next. */
        companion object {
            operator fun invoke(message: String, consequence: String): Error = Error(what = message, next = consequence)

            // help is nullable only so this overload differs from the one above.
            @JvmName("withHelp")
            operator fun invoke(what: String, help: String?): Error = Error(what = what, next = help.orEmpty())
        }
    }
}
