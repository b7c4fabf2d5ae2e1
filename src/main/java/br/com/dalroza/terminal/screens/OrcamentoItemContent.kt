/*
 * Draws the row for one ItemOrcamento in a lazy list, picked by its index, as a CardItemOrcamento
 * whose edit and remove actions both refer to that position.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel

internal class OrcamentoItemContent(
    private val items: List<ItemOrcamento>,
    private val onEditar: (Int) -> Unit,
    private val vm: OrcamentoFormViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Both callbacks capture the index, not the item, so onEditar and vm.removerItem receive
        // the row's position in items.
        CardItemOrcamento(
            item,
            { onEditar(index) },
            { vm.removerItem(index) },
        )
    }
}
