package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.OrcamentoListScreen
import br.com.dalroza.terminal.ui.viewmodels.ClienteReduzidoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoListViewModel

@Composable
fun OrcamentosListRoute(
    mainVm: MainVm,
    orcamentoListVM: OrcamentoListViewModel,
    orcamentoFormVM: OrcamentoFormViewModel,
    clienteReduzidoVM: ClienteReduzidoViewModel
) {
    // Each VM call runs before telaAtual changes, so the form is prepared before the editor screen
    // appears. onEdit only requests data and leaves the current screen unchanged.
    OrcamentoListScreen(
        mainVm = mainVm,
        listVM = orcamentoListVM,
        formVM = orcamentoFormVM,
        clienteReduzidoVM = clienteReduzidoVM,
        onBack = {
            orcamentoListVM.resetarParaPadrao()
            mainVm.telaAtual = "MENU"
        },
        onNovo = {
            orcamentoFormVM.prepararNovo()
            mainVm.telaAtual = "EDITAR_ORCAMENTO"
        },
        onEdit = { numero, data ->
            orcamentoListVM.solicitarOrcamentoDetalhado(numero, data)
        }
    )
}
