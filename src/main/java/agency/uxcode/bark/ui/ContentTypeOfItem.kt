/*
 * Turns a per-row content-type function into an index-based lookup over a fixed list.
 */
package agency.uxcode.bark.ui

private class ContentTypeOfItem(
    private val contentType: (СтрокаЛенты) -> Any?,
    private val items: List<СтрокаЛенты>,
) : (Int) -> Any? {

    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
