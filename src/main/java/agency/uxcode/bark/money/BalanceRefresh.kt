package agency.uxcode.bark.money

import agency.uxcode.bark.net.BarkError

/**
 * Outcome of a balance refresh.
 */
sealed interface BalanceRefresh {
    /** The balance was refreshed. */
    data object Fresh : BalanceRefresh

    /** The read was refused; [text] carries the reason given. */
    data class Refused(val text: String) : BalanceRefresh

    /** The refresh did not get through; [unreachable] tells why, when known. */
    data class Missed(val unreachable: BarkError.Unreachable?) : BalanceRefresh
}
