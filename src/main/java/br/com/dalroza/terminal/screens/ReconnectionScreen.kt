package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.SocketViewModel

@Composable
fun ReconnectionScreen(mainVm: MainVm, socketVm: SocketViewModel, onConnect: () -> Unit) { Text("ReconnectionScreen") }
