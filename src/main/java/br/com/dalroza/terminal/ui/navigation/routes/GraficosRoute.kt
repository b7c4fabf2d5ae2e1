/*
 * Shows monthly and daily sales charts from DashboardViewModel. Tapping a month asks the view
 * model for that month's daily detail, and Back returns to the menu.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import br.com.dalroza.terminal.screens.SalesChartScreen
import br.com.dalroza.terminal.ui.viewmodels.DashboardViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun GraficosRoute(
    mainVm: MainVm,
    dashboardVM: DashboardViewModel
) {
    // Keyed on Unit, so the cleanup runs only when this route leaves composition, not on
    // recomposition. That is when the dashboard data is cleared.
    DisposableEffect(Unit) {
        onDispose {
            dashboardVM.limparDados()
        }
    }

    SalesChartScreen(
        dadosMensais = dashboardVM.listaMensal,
        dadosDiarios = dashboardVM.listaDiariaDetalhe,
        mesSelecionado = dashboardVM.mesSelecionadoParaDetalhe,
        onMesClick = { mes -> dashboardVM.buscarDetalheMensal(mes) },
        onBack = { mainVm.telaAtual = "MENU" }
    )
}
