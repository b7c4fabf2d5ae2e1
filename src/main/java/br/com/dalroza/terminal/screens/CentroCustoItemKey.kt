package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.CentroCusto

// Adapta a função de chave por item para uma função por índice.
internal class CentroCustoItemKey(
    private val key: (CentroCusto) -> Any,
    private val items: List<CentroCusto>,
) : (Int) -> Any {
    /**
     * Maps a list index to the key of the item at that index; the index must be within the list's
     * bounds.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
