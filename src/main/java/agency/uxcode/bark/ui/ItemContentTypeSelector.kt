/*
 * Maps a list position to the content type that contentType computes for the item at that
 * position.
 */
package agency.uxcode.bark.ui

class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? = contentType(items[position])
}
