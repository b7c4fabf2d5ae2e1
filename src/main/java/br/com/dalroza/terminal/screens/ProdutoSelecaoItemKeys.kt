/*
 * Maps a list position to the key computed for the product at that index.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.Produto

class ProdutoSelecaoItemKeys(
    private val key: (Produto) -> Any,
    private val items: List<Produto>
) {
    operator fun invoke(index: Int): Any = key(items[index])
}
