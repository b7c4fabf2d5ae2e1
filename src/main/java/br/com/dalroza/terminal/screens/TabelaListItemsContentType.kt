package br.com.dalroza.terminal.screens

/**
 * Helper que mapeia índice → contentType para LazyColumn.
 * Permite que o compositor reutilize funções de composição em vez de recriar.
 */
private class TabelaListItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
