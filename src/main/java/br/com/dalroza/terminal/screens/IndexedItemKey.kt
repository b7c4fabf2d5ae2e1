/*
 * Turns a list index into a key computed from both that index and its item.
 */
package br.com.dalroza.terminal.screens

private class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any  {
    override fun invoke(index: Int): Any = key(index, items[index])
}
