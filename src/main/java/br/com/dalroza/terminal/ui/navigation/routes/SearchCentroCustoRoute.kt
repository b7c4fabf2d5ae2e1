/*
 * Shows the cost center list so a value can be picked for the product being edited; choosing an
 * entry copies its codigo and descricao into produtoVM.produtoEmEdicao, and both choosing and
 * going back return to EDITAR_PRODUTO.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.models.CentroCusto
import br.com.dalroza.terminal.screens.CentroCustoListScreen
import br.com.dalroza.terminal.ui.viewmodels.CentroCustoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel

@Composable
fun SearchCentroCustoRoute(
    mainVm: MainVm,
    centroCustoVM: CentroCustoViewModel,
    produtoVM: ProdutoViewModel
) {
    val onSelecionar = remember(produtoVM, mainVm) {
        { c: CentroCusto ->
            val p = produtoVM.produtoEmEdicao
            // A null produtoEmEdicao stays null, so the choice is lost while the screen still
            // switches.
            produtoVM.produtoEmEdicao = p?.copy(idCentroCusto = c.codigo, descCentroCusto = c.descricao)
            mainVm.telaAtual = "EDITAR_PRODUTO"
            Unit
        }
    }
    val onVoltar = remember(mainVm) { { mainVm.telaAtual = "EDITAR_PRODUTO"; Unit } }

    CentroCustoListScreen(viewModel = centroCustoVM, onSelect = onSelecionar, onBack = onVoltar)
}
