/*
 * Binds LucroCustoViewModel's state and callbacks to LucroCustoScreen. It loads the profit summary
 * on entry and again after each period change. Going back clears the view model's data before
 * setting mainVm.telaAtual to "MENU", which switches the screen.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import br.com.dalroza.terminal.screens.LucroCustoScreen
import br.com.dalroza.terminal.ui.viewmodels.LucroCustoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun LucroCustoRoute(mainVm: MainVm, lucroCustoVM: LucroCustoViewModel) {
    // Keyed on Unit, so this load runs once each time the route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { lucroCustoVM.atualizarResumoLucro() }

    LucroCustoScreen(
        lucroCustoResumoResponse = lucroCustoVM.resumoLucro,
        periodoSelecionado = lucroCustoVM.periodoAtual,
        exibirProjecao = lucroCustoVM.exibirProjecao,
        mensagemErro = lucroCustoVM.mensagemErro,
        onToggleProjecao = { lucroCustoVM.exibirProjecao = it },
        onPeriodoChange = { novoPeriodo ->
            lucroCustoVM.periodoAtual = novoPeriodo
            lucroCustoVM.atualizarResumoLucro()
        },
        onBackClick = {
            lucroCustoVM.limparDados()
            mainVm.telaAtual = "MENU"
        },
        aoSelecionarConta = { tipo -> }
    )
}
