package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.Grupo
import br.com.dalroza.terminal.ui.viewmodels.GrupoViewModel

@Composable
fun GrupoListScreen(viewModel: GrupoViewModel, onSelecionar: (Grupo) -> Unit, onVoltar: () -> Unit) { Text("GrupoListScreen") }
