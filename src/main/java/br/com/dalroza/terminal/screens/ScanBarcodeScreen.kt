package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ScanBarcodeScreen(onScan: (String) -> Unit, onCancelar: () -> Unit) { Text("ScanBarcodeScreen") }
