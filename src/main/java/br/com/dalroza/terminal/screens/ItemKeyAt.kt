/*
 * Turns a list index into a key computed only from its item.
 */
package br.com.dalroza.terminal.screens

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
