package agency.uxcode.bark.ui

/** тип содержимого элемента по индексу: contentType(items[index]). */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Unlike ItemKeyAt, the result may be null; the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
