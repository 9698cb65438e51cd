/*
 * A single shared function object that ignores its argument and always returns null.
 */
package agency.uxcode.bark.ui

private object NoKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
