/*
 * Names seven icon button kinds; the entries carry no values.
 */
package agency.uxcode.bark.ui.ds

enum class BarkIconButtonKind {
    Ghost,
    Card,
    Primary,
    Accept,
    Danger,
    Surface,
    Dim,
}
