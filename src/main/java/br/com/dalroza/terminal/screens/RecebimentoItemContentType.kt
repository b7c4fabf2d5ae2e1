/*
 * Supplies lazy-list content types: every index yields null after indexing items, which throws
 * when the index is out of range.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.RecebimentoDetalhe

internal class RecebimentoItemContentType(
    private val items: List<RecebimentoDetalhe>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
