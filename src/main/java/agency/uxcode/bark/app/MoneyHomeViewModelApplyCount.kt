package agency.uxcode.bark.app

/** Перенести число неотправленных записей на экран. */
internal fun MoneyHomeViewModel.applyCount(i: Int) {
    // Replaces the shown count outright rather than adding to it.
    state = state.copy(unsentCount = i)
}
