package agency.uxcode.bark.ui

/** значение по умолчанию для элемента списка: на любой элемент — null. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores the item and always returns null, whatever is passed.
     */
    override fun invoke(item: Any?): Any? = null
}
