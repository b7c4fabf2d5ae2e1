/*
 * Draws the row for one Orcamento in a lazy list, picked by its index, through OrcamentoItem,
 * which gets both view models and the row's callbacks.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.Orcamento
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoListViewModel

internal class OrcamentoListItemContent(
    private val items: List<Orcamento>,
    private val mainVm: MainVm,
    private val listVM: OrcamentoListViewModel,
    private val onEdit: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val orcamento = items[index]
        // The edit callback reads this Orcamento's numero and data when it runs and passes them to
        // onEdit, so the caller identifies the record by those two strings.
        OrcamentoItem(
            orcamento,
            mainVm,
            listVM,
            { onEdit(orcamento.numero, orcamento.data) },
            {},
            {},
        )
    }
}
