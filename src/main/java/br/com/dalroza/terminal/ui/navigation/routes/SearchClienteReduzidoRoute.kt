/*
 * Wires the reduced-client list screen into navigation by setting the main view model's current
 * screen: a selection goes wherever the client view model's selecionar returns, and back goes to
 * its telaDeRetorno or "MENU".
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.models.ClienteReduzido
import br.com.dalroza.terminal.screens.ClienteReduzidoListScreen
import br.com.dalroza.terminal.ui.viewmodels.ClienteReduzidoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun SearchClienteReduzidoRoute(
    mainVm: MainVm,
    clienteVM: ClienteReduzidoViewModel
) {
    val onSelect = remember(clienteVM, mainVm) {
        { cliente: ClienteReduzido ->
            val destino = clienteVM.selecionar(cliente)
            // A null destination leaves the current screen unchanged.
            if (destino != null) mainVm.telaAtual = destino
        }
    }

    val onBack = remember(clienteVM, mainVm) {
        {
            mainVm.telaAtual = clienteVM.telaDeRetorno ?: "MENU"
        }
    }

    ClienteReduzidoListScreen(clienteVM, onSelect, onBack)
}
