/*
 * Binds one item to a selection callback as a no-argument function that passes the item on.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.TabelaGeral

private class TabelaItemSelectAction(
    private val onSelect: (TabelaGeral) -> Unit,
    private val item: TabelaGeral,
) : () -> Unit {
    override fun invoke() { onSelect(item) }
}
