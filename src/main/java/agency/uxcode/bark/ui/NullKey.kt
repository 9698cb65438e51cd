/*
 * Key function that ignores its item and always returns null.
 */
package agency.uxcode.bark.ui

internal object NullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
