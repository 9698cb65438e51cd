package agency.uxcode.bark.data

/**
 * These codes are plain Ints. Renumbering one changes the meaning of any value already holding
 * that number.
 */
object MoneyOperationState {
  // Lifecycle states of a money operation (claim / report).
  const val DRAFT_LOCAL = 0 // draft, not yet sent
  const val QUEUED = 1 // in the outbox, awaiting send
  const val SENT = 2 // sent to the server
  const val ACCEPTED = 3 // accepted by the server
  const val REJECTED = 4 // rejected by the server
  const val RETURNED = 5 // returned by the server
  const val REVERSED = 6 // reversed
  const val FAILED = 7 // failed
}
