/*
 * Shows the payment detail list from PagamentosViewModel state, returns to "PAGAMENTOS_RESUMO" on
 * back, and asks the view model for more records on demand.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.PagamentosDetalheScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.PagamentosViewModel

@Composable
fun PagamentosDetalheRoute(
    mainVm: MainVm,
    pagamentosVM: PagamentosViewModel
) {
    val currentTipoDetalhe = pagamentosVM.currentTipoDetalhe
    val pagamentosLista = pagamentosVM.pagamentosLista
    val loadingDetalhe = pagamentosVM.isLoadingDetalhe
    val temMaisDetalhe = pagamentosVM.temMaisDetalhe

    // The load-more callback reads currentTipoDetalhe from the view model when it is clicked, not
    // the value captured above. It passes isNewSearch = false to carry on the current list.
    PagamentosDetalheScreen(
        titulo = "Detalhamento de Saídas",
        tipoDetalhe = currentTipoDetalhe,
        pagamentos = pagamentosLista,
        loading = loadingDetalhe,
        temMaisRegistros = temMaisDetalhe,
        onVoltar = { mainVm.telaAtual = "PAGAMENTOS_RESUMO" },
        onCarregarMais = {
            pagamentosVM.carregarDetalhesPagamento(pagamentosVM.currentTipoDetalhe, isNewSearch = false)
        }
    )
}
