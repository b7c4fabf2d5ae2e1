package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.PagamentoDetalhe

@Composable
fun PagamentosDetalheScreen(titulo: String, tipoDetalhe: String, pagamentos: List<PagamentoDetalhe>, loading: Boolean, temMaisRegistros: Boolean, onVoltar: () -> Unit, onCarregarMais: () -> Unit) { Text("PagamentosDetalheScreen") }
