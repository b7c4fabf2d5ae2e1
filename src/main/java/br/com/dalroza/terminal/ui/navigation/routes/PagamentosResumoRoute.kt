package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.PagamentosResumoScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.PagamentosViewModel

/**
 * Rota para o resumo de pagamentos
 */
@Composable
fun PagamentosResumoRoute(
    mainVm: MainVm,
    pagamentosVM: PagamentosViewModel
) {
    // Details are requested before telaAtual changes, so the detail screen opens with the load
    // already issued. Navigation here is only a route string set on mainVm.
    PagamentosResumoScreen(
        listaResumo = pagamentosVM.resumoPagamentos,
        onVoltar = {
            // Volta para o menu principal
            mainVm.telaAtual = "MENU"
        },
        onDetalhe = { tipoCredito ->
            // Navega para a tela de detalhes
            pagamentosVM.carregarDetalhesPagamento(tipoCredito, isNewSearch = true)
            mainVm.telaAtual = "PAGAMENTOS_DETALHE"
        }
    )
}
