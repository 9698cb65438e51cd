/*
 * Names two surface kinds, Raised and Plate, with no data.
 */
package agency.uxcode.bark.ui.ds

enum class BarkSurface {
    Raised,

    Plate,
}
