/*
 * Turns a key function taking index and item into an index-only lookup by fetching the item at
 * that index.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.RecebimentoDetalhe

internal class RecebimentoItemKey(
    private val key: (Int, RecebimentoDetalhe) -> Any,
    private val items: List<RecebimentoDetalhe>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
