/*
 * Turns a list index into a content type computed from the item alone.
 */
package br.com.dalroza.terminal.screens

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
