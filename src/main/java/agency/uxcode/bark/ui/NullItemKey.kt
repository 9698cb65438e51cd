/*
 * A function that ignores its item and returns null for every input.
 */
package agency.uxcode.bark.ui

class NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
