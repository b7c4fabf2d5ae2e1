package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel

internal class OrcamentoItemContent(
    private val items: List<Any>,
    private val onEditar: (Int) -> Unit,
    private val vm: OrcamentoFormViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the element at index is not an ItemOrcamento.
        val orcamento = items[index] as ItemOrcamento
        // Edit and remove capture the position, not the item, so each acts on whatever sits at
        // index when it runs.
        CardItemOrcamento(
            orcamento,
            { onEditar(index) },
            { vm.removerItem(index) },
        )
    }
}
