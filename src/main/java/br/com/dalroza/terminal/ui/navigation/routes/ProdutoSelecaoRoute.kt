/*
 * Connects product selection to the budget form: confirmed items are added one by one to the
 * form's view model, and both confirm and back clear the selection before returning to the budget
 * editor.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.ProdutoSelecaoScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.ui.viewmodels.ProdutoSelecaoViewModel

/**
 * Rota para seleção de produtos/serviços
 */
@Composable
fun ProdutoSelecaoRoute(
    mainVm: MainVm,
    selecaoVM: ProdutoSelecaoViewModel,
    orcamentoFormVM: OrcamentoFormViewModel
) {
    // Clearing the selection here means a later visit starts with nothing selected, and an empty
    // confirmed list adds nothing but still navigates back.
    ProdutoSelecaoScreen(
        vm           = selecaoVM,
        usuarioLogado = mainVm.usuarioLogado,
        onConfirmar  = { itensSelecionados ->
            itensSelecionados.forEach { orcamentoFormVM.adicionarItem(it) }
            selecaoVM.limparSelecao()
            mainVm.telaAtual = "EDITAR_ORCAMENTO"
        },
        onBack = {
            selecaoVM.limparSelecao()
            mainVm.telaAtual = "EDITAR_ORCAMENTO"
        }
    )
}
