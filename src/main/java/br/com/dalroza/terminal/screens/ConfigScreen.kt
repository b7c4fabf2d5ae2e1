package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.ui.viewmodels.ConfigViewModel

@Composable
fun ConfigScreen(vm: ConfigViewModel, onConfigurar: () -> Unit) { Text("ConfigScreen") }
