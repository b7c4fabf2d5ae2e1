package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.LucroCustoResumoResponse

@Composable
fun LucroCustoScreen(lucroCustoResumoResponse: LucroCustoResumoResponse?, periodoSelecionado: String, exibirProjecao: Boolean, mensagemErro: String?, onToggleProjecao: (Boolean) -> Unit, onPeriodoChange: (String) -> Unit, onBackClick: () -> Unit, aoSelecionarConta: (String) -> Unit) { Text("LucroCustoScreen") }
