package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.VendasResumoResponse

@Composable
fun VendasDetalheScreen(resumo: VendasResumoResponse?, onVoltar: () -> Unit) { Text("VendasDetalheScreen") }
