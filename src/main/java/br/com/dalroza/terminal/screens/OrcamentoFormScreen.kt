package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel

@Composable
fun OrcamentoFormScreen(vm: OrcamentoFormViewModel, onVoltar: () -> Unit, onBuscarVendedor: () -> Unit, onBuscarCliente: () -> Unit, onAbrirSelecaoProdutos: () -> Unit, onSalvarOrcamento: () -> Unit) { Text("OrcamentoFormScreen") }
