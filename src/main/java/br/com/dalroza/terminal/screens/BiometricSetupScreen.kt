package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun BiometricSetupScreen(darkMode: Boolean, onSetupClick: () -> Unit, onBackClick: () -> Unit) { Text("BiometricSetupScreen") }
