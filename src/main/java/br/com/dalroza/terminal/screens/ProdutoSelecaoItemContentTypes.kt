/*
 * Maps a list position to the content type of the product at that index.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.Produto

class ProdutoSelecaoItemContentTypes(
    private val contentType: (Produto) -> Any?,
    private val items: List<Produto>
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
