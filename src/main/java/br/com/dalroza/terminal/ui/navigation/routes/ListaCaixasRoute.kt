/*
 * Links the cash register list screen to CaixaViewModel and MainVm. It passes caixaVM's list,
 * loading flag and end-of-list flag to CaixaListScreen, and turns the screen's callbacks into
 * view-model calls plus screen switches through mainVm.telaAtual.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.CaixaResumo
import br.com.dalroza.terminal.screens.CaixaListScreen
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.ui.viewmodels.CaixaViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun ListaCaixasRoute(mainVm: MainVm, caixaVM: CaixaViewModel) {
    val listaCaixas: List<CaixaResumo> = caixaVM.listaCaixas
    val buscandoCaixas = caixaVM.buscandoCaixas
    val fimDaListaCaixas = caixaVM.fimDaListaCaixas
    
    // Opening a caixa first requests its detail and then switches to DETALHE_CAIXA. Going back
    // clears caixaVM's data before returning to MENU.
    CaixaListScreen(
        listaEncontrada = listaCaixas,
        estaBuscandoMais = buscandoCaixas,
        fimDaLista = fimDaListaCaixas,
        onVoltar = { 
            caixaVM.limparDados()
            mainVm.telaAtual = "MENU" 
        },
        onBuscarMais = { ultimoId -> caixaVM.buscarListaCaixas(SessionManager.getUserId(), ultimoId) },
        onAbrirCaixa = { numero -> 
            caixaVM.solicitarDetalheCaixa(SessionManager.getUserId(), numero)
            mainVm.telaAtual = "DETALHE_CAIXA" 
        }
    )
}
