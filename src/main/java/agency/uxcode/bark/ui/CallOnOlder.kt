/*
 * Suspend function that just invokes the given callback once, then returns.
 */
package agency.uxcode.bark.ui

internal suspend fun callOnOlder(onOlder: () -> Unit) {
    onOlder()
}
