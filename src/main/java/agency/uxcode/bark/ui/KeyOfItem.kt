/*
 * Turns a per-row key function into an index-based lookup over a fixed list of rows.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.data.MessageRow

private class KeyOfItem(
    private val key: (MessageRow) -> Any,
    private val items: List<MessageRow>,
) : (Int) -> Any? {

    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
