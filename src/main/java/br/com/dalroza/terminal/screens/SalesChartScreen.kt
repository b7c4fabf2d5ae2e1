package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.MensalidadeVenda
import br.com.dalroza.terminal.models.VendaDiaria

@Composable
fun SalesChartScreen(dadosMensais: List<MensalidadeVenda>, dadosDiarios: List<VendaDiaria>, mesSelecionado: String, onMesClick: (String) -> Unit, onBack: () -> Unit) { Text("SalesChartScreen") }
