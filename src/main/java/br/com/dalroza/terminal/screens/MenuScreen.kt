package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.NotificacaoItem

@Composable
fun MenuScreen(valorVendas: String, notificacoes: List<NotificacaoItem>, onCarregarVendas: () -> Unit, onCarregarRecebidos: () -> Unit, onCarregarPagar: () -> Unit, onCarregarNotificacoes: () -> Unit, onLogoutClick: () -> Unit, onMenuClick: (String) -> Unit, onNavigateToLucro: () -> Unit, onNavigateToCaixas: () -> Unit) { Text("MenuScreen") }
