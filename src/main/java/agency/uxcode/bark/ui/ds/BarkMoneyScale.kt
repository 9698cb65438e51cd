package agency.uxcode.bark.ui.ds

/** How prominently a money value is shown. */
enum class BarkMoneyScale {
    /**
     * Display levels for money values; this enum carries no sizes itself.
     */
    Hero,
    Confirm,
    Prominent,
    Row,
}
