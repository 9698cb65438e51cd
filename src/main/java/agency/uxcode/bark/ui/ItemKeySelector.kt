/*
 * Maps a list position to the key that key computes for the item at that position.
 */
package agency.uxcode.bark.ui

class ItemKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(position: Int): Any = key(items[position])
}
