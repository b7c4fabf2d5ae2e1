package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.VendedorReduzido
import br.com.dalroza.terminal.ui.viewmodels.VendedorReduzidoViewModel

@Composable
fun VendedorReduzidoListScreen(viewModel: VendedorReduzidoViewModel, onSelect: (VendedorReduzido) -> Unit, onBack: () -> Unit) { Text("VendedorReduzidoListScreen") }
