package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.PagamentosResumoResponse

@Composable
fun PagamentosResumoScreen(listaResumo: PagamentosResumoResponse?, onVoltar: () -> Unit, onDetalhe: (String) -> Unit) { Text("PagamentosResumoScreen") }
