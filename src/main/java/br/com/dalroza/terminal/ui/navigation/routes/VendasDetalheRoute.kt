package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.VendasDetalheScreen
import br.com.dalroza.terminal.ui.viewmodels.DashboardViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun VendasDetalheRoute(mainVm: MainVm, dashboardVM: DashboardViewModel) {
    // The summary is loaded by the menu's onCarregarVendas before this route opens.
    VendasDetalheScreen(
        resumo = dashboardVM.resumoVendasDetalhado,
        onVoltar = { mainVm.telaAtual = "MENU" }
    )
}
