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
    // appears. onVerDetalhes only requests data and leaves the current screen unchanged.
    OrcamentoListScreen(
        mainVm = mainVm,
        vm = orcamentoListVM,
        formVm = orcamentoFormVM,
        clienteReduzidoVm = clienteReduzidoVM,
        onVoltar = {
            orcamentoListVM.resetarParaPadrao()
            mainVm.telaAtual = "MENU"
        },
        onNovoOrcamento = {
            orcamentoFormVM.prepararNovo()
            mainVm.telaAtual = "EDITAR_ORCAMENTO"
        },
        onVerDetalhes = { numero, data ->
            orcamentoListVM.solicitarOrcamentoDetalhado(numero, data)
        }
    )
}
