/*
 * Connects MenuScreen to the dashboard, notification, receivables, payables, cash-register and
 * auth view models. It passes their current values down and turns each screen callback into either
 * a view-model fetch or an assignment to mainVm.telaAtual. The menu changes screens only by
 * writing a route string to telaAtual. Logout calls authVM.logout() before switching to "LOGIN".
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.MenuScreen
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.ui.viewmodels.CaixaViewModel
import br.com.dalroza.terminal.ui.viewmodels.DashboardViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.NotificacaoViewModel
import br.com.dalroza.terminal.ui.viewmodels.PagamentosViewModel
import br.com.dalroza.terminal.ui.viewmodels.RecebimentosViewModel
import br.com.dalroza.terminal.viewmodels.AuthViewModel

/**
 * The four onCarregar callbacks only start fetches, and MenuScreen decides when to call them, so
 * this route loads nothing itself at composition. onMenuClick assigns whatever route string
 * MenuScreen passes, unchecked.
 */
@Composable
fun MenuRoute(
    mainVm: MainVm,
    dashboardVM: DashboardViewModel,
    notificacaoVM: NotificacaoViewModel,
    recebimentosVM: RecebimentosViewModel,
    pagamentosVM: PagamentosViewModel,
    caixaVM: CaixaViewModel,
    authVM: AuthViewModel
) {
    // SessionManager.getUserId() is read when each callback runs, not at composition. The Lucro and
    // Caixas callbacks only fetch data and leave telaAtual unchanged.
    MenuScreen(
        valorVendas = dashboardVM.valorVendas,
        notificacoes = notificacaoVM.listaNotificacoes,
        onCarregarVendas = { dashboardVM.atualizarResumoVendas(SessionManager.getUserId()) },
        onCarregarRecebidos = { recebimentosVM.atualizarResumoRecebimentos() },
        onCarregarPagar = { pagamentosVM.atualizarResumoPagamentos() },
        onCarregarNotificacoes = { notificacaoVM.buscarNotificacoes() },
        onLogoutClick = {
            authVM.logout()
            mainVm.telaAtual = "LOGIN"
        },
        onMenuClick = { rota -> mainVm.telaAtual = rota },
        onNavigateToLucro = { dashboardVM.buscarDadosAnuais(SessionManager.getUserId()) },
        onNavigateToCaixas = { caixaVM.buscarListaCaixas(SessionManager.getUserId(), null) }
    )
}
