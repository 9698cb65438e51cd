package agency.uxcode.bark.money

/**
 * Result of submitting a claim, in one of three shapes:
 *  - [Queued] with the job it was queued under,
 *  - [Duplicate] of a claim first seen at [Duplicate.firstSeenAt],
 *  - [Draft] when required fields are [Draft.missing].
 */
sealed interface ReportOutcome {
    data class Queued(val claimLocalId: String, val jobId: String) : ReportOutcome
    /**
     * claimLocalId defaults to null, so a Duplicate may carry no local claim id, unlike Queued and
     * Draft.
     */
    data class Duplicate(
        val firstSeenAt: Long,
        val title: String,
        val claimLocalId: String? = null,
    ) : ReportOutcome
    data class Draft(val claimLocalId: String, val missing: List<String>) : ReportOutcome
}
