/*
 * Connects the budget editor screen to navigation: each callback either switches MainVm.telaAtual
 * or delegates to OrcamentoFormViewModel. The seller and client searches receive the editor key
 * "EDITAR_ORCAMENTO" and a callback that writes the chosen record into the form.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.models.VendedorReduzido
import br.com.dalroza.terminal.screens.OrcamentoFormScreen
import br.com.dalroza.terminal.ui.viewmodels.ClienteReduzidoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.ui.viewmodels.ProdutoSelecaoViewModel
import br.com.dalroza.terminal.ui.viewmodels.VendedorReduzidoViewModel

@Composable
fun OrcamentoFormRoute(
    mainVm: MainVm,
    formVM: OrcamentoFormViewModel,
    clienteReduzidoVM: ClienteReduzidoViewModel,
    vendedorReduzidoVM: VendedorReduzidoViewModel,
    selecaoProdutoVM: ProdutoSelecaoViewModel
) {
    // The value returned by each search opener becomes telaAtual. The seller's codigo is passed on
    // as a string, and DETALHADO mode delivers a ClienteDetalhado. The product selection is
    // cleared before switching to "SELECAO_PRODUTOS", so earlier picks are not carried over.
    OrcamentoFormScreen(
        vm = formVM,
        onVoltar = { mainVm.telaAtual = "ORCAMENTOS_LIST" },
        onBuscarVendedor = {
            mainVm.telaAtual = vendedorReduzidoVM.abrirPesquisaVendedorReduzida("EDITAR_ORCAMENTO") { vendedor: VendedorReduzido ->
                formVM.selecionarVendedor(vendedor.codigo.toString(), vendedor.nome)
            }
        },
        onBuscarCliente = {
            mainVm.telaAtual = clienteReduzidoVM.abrirPesquisa("EDITAR_ORCAMENTO", ClienteReduzidoViewModel.ModoSelecao.DETALHADO, null) { clienteFull: ClienteDetalhado ->
                formVM.preencherDadosCliente(clienteFull)
            }
        },
        onAbrirSelecaoProdutos = {
            selecaoProdutoVM.limparSelecao()
            mainVm.telaAtual = "SELECAO_PRODUTOS"
        },
        onSalvarOrcamento = { formVM.salvarOrcamento() }
    )
}
