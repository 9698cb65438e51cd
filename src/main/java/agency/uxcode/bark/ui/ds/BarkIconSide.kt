/*
 * Two icon positions, leading and trailing; no data attached.
 */
package agency.uxcode.bark.ui.ds

enum class BarkIconSide { Leading, Trailing }
