/*
 * Maps a list index to the key keyFunc computes for that list item.
 */
package agency.uxcode.bark.ui

internal class KeyAt(
    private val keyFunc: (Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside the list throws from List.get.
     */
    override fun invoke(index: Int): Any? = keyFunc(list[index])
}
