/*
 * Shows the selected cash register's detail, with a centered spinner while the view model holds no
 * detail object.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import br.com.dalroza.terminal.screens.CaixaDetalheScreen
import br.com.dalroza.terminal.ui.viewmodels.CaixaViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun DetalheCaixaRoute(mainVm: MainVm, caixaVM: CaixaViewModel) {
    val detalheCaixaGlobal = caixaVM.detalheCaixaAtual
    
    // The early return keeps null from reaching CaixaDetalheScreen.
    if (detalheCaixaGlobal == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    
    // Back clears the detail before returning to the list, so the next visit starts at the spinner
    // instead of the previous register.
    CaixaDetalheScreen(
        caixa = detalheCaixaGlobal,
        onBack = { caixaVM.detalheCaixaAtual = null; mainVm.telaAtual = "LISTA_CAIXAS" }
    )
}
