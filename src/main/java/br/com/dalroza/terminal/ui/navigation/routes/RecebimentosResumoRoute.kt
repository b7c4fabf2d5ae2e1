/*
 * Binds the receipts summary screen, passing the view model's summary through and building two
 * callbacks that set mainVm.telaAtual: one clears the view model and returns to MENU, the other
 * opens the detail view.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.screens.RecebimentosResumoScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.RecebimentosViewModel

@Composable
fun RecebimentosResumoRoute(
    mainVm: MainVm,
    recebimentosVM: RecebimentosViewModel
) {
    val resumoRecebimentos = recebimentosVM.resumoRecebimentos

    val onVoltar = remember(recebimentosVM, mainVm) {
        {
            recebimentosVM.limparDados()
            mainVm.telaAtual = "MENU"
            Unit
        }
    }

    // Loads the chosen type with isNewSearch = true before switching screens, unlike the detail
    // screen's refresh, which passes false.
    val onDetalhar = remember(recebimentosVM, mainVm) {
        { tipo: String ->
            recebimentosVM.carregarDetalhes(tipo, isNewSearch = true)
            mainVm.telaAtual = "RECEBIMENTOS_DETALHE"
            Unit
        }
    }

    RecebimentosResumoScreen(
        resumo = resumoRecebimentos,
        onVoltar = onVoltar,
        onDetalhar = onDetalhar
    )
}
