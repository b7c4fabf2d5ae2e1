package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.RecebimentosResumoResponse

@Composable
fun RecebimentosResumoScreen(resumo: RecebimentosResumoResponse?, onVoltar: () -> Unit, onDetalhar: (String) -> Unit) { Text("RecebimentosResumoScreen") }
