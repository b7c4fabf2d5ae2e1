/*
 * Binds the receipts detail screen to RecebimentosViewModel by reading the current type, item
 * list, loading flag and has-more flag from the view model on each recomposition and passing them
 * to RecebimentosDetalheScreen. Navigation is done by writing a screen name string into
 * mainVm.telaAtual.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.screens.RecebimentosDetalheScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.RecebimentosViewModel

@Composable
fun RecebimentosDetalheRoute(
    mainVm: MainVm,
    recebimentosVM: RecebimentosViewModel
) {
    val currentTipoDetalhe = recebimentosVM.currentTipoDetalhe
    val detalhesLista = recebimentosVM.detalhesLista
    val loadingDetalhe = recebimentosVM.isLoadingDetalhe
    val temMaisDetalhe = recebimentosVM.temMaisDetalhe

    val onVoltar = remember(mainVm) { { mainVm.telaAtual = "RECEBIMENTOS_RESUMO" } }
    // Carrega a próxima página do tipo atual, sem reiniciar a busca
    val onAtualizar = remember(recebimentosVM) {
        {
            // Reads currentTipoDetalhe at call time, not the value captured above, so this lambda,
            // remembered once per view model, still pages whichever type is shown.
            recebimentosVM.carregarDetalhes(
                tipo = recebimentosVM.currentTipoDetalhe,
                isNewSearch = false
            )
        }
    }

    RecebimentosDetalheScreen(
        tipoTexto = "Detalhamento",
        tipoRecebimento = currentTipoDetalhe,
        listaDetalhes = detalhesLista,
        isLoading = loadingDetalhe,
        temMais = temMaisDetalhe,
        onVoltar = onVoltar,
        onAtualizar = onAtualizar
    )
}
