package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.CaixaResumo

@Composable
fun CaixaListScreen(listaEncontrada: List<CaixaResumo>, estaBuscandoMais: Boolean, fimDaLista: Boolean, onVoltar: () -> Unit, onBuscarMais: (String?) -> Unit, onAbrirCaixa: (String) -> Unit) { Text("CaixaListScreen") }
