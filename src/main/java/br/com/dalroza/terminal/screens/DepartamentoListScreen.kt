package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.Departamento
import br.com.dalroza.terminal.ui.viewmodels.DepartamentoViewModel

@Composable
fun DepartamentoListScreen(viewModel: DepartamentoViewModel, onSelect: (Departamento) -> Unit, onBack: () -> Unit) { Text("DepartamentoListScreen") }
