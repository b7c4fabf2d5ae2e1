package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.CentroCusto

/**
 * Captures the item so a no-argument click handler can still report which row was chosen.
 */
internal class CentroCustoSelectAction(
    private val onSelect: (CentroCusto) -> Unit,
    private val item: CentroCusto,
) : () -> Unit {
    override fun invoke() { onSelect(item) }
}
