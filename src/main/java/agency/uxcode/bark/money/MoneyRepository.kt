package agency.uxcode.bark.money

import agency.uxcode.bark.data.BalanceSnapshotRow
import agency.uxcode.bark.data.CategoryRow

/**
 * Balance fields are copied one-to-one. serverAt and updatedAt both take the caller's now, so the
 * row never reads a clock itself.
 */
fun AccountableCard.toRow(now: Long): BalanceSnapshotRow = BalanceSnapshotRow(
    cardId = id,
    issued = balance.issued,
    written_off = balance.written_off,
    confirmed = balance.confirmed,
    under_review = balance.under_review,
    rejected = balance.rejected,
    unconfirmed_balance = balance.unconfirmed_balance,
    not_reported = balance.not_reported,
    in_transit_out = balance.in_transit_out,
    in_transit_in = balance.in_transit_in,
    company_owes = balance.company_owes,
    explanation = balance.explanation,
    serverAt = now,
    updatedAt = now,
)

fun ExpenseCategory.toRow(): CategoryRow = CategoryRow(
    id = id,
    code = code,
    title = title,
    needsRecipient = needs_recipient,
    createsDebt = creates_debt,
    sortOrder = sort_order,
)
