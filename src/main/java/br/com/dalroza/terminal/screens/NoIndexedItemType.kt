/*
 * Returns null for each index after reading its item, so an index outside the list still throws.
 */
package br.com.dalroza.terminal.screens

private class NoIndexedItemType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
