/*
 * Connects the seller picker to navigation by giving the screen callbacks that set
 * mainVm.telaAtual from what VendedorReduzidoViewModel returns.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.models.VendedorReduzido
import br.com.dalroza.terminal.screens.VendedorReduzidoListScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.VendedorReduzidoViewModel

@Composable
fun SearchVendedorReduzidoRoute(
    mainVm: MainVm,
    vendedorReduzidoVM: VendedorReduzidoViewModel
) {
    // Selecting hands the seller to the callback set by abrirPesquisaVendedorReduzida and returns
    // to the screen it recorded (EDITAR_ORCAMENTO).
    val onSelect = remember(vendedorReduzidoVM, mainVm) {
        { vendedor: VendedorReduzido ->
            val destino = vendedorReduzidoVM.selecionar(vendedor)
            // A null result from selecionar leaves telaAtual unchanged, so the picker stays open.
            if (destino != null) mainVm.telaAtual = destino
        }
    }

    // Keyed on both view models, so the lambda keeps its identity across recompositions.
    val onBack = remember(vendedorReduzidoVM, mainVm) {
        {
            // With no return screen recorded, back goes to MENU.
            mainVm.telaAtual = vendedorReduzidoVM.telaDeRetorno ?: "MENU"
        }
    }

    VendedorReduzidoListScreen(vendedorReduzidoVM, onSelect, onBack)
}
