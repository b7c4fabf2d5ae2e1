package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.ClienteDetalhado

@Composable
fun ClienteEditScreen(cliente: ClienteDetalhado?, abaAtual: Int, onMudarAba: (Int) -> Unit, scrollPos: Int, onSalvarScroll: (Int) -> Unit, erro: String?, onLimparErro: () -> Unit, onVoltar: () -> Unit, onSalvar: (ClienteDetalhado) -> Unit, onExcluir: (String) -> Unit, onConsultarTabela: (String) -> Unit, onAbrirTela: (String) -> Unit, onUpdateCliente: (ClienteDetalhado) -> Unit) { Text("ClienteEditScreen") }
