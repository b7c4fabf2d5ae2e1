package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.CaixaDetalhe

@Composable
fun CaixaDetalheScreen(caixa: CaixaDetalhe, onBack: () -> Unit) { Text("CaixaDetalheScreen") }
