package br.com.dalroza.terminal.models

// DTOs para Vendas Diárias
data class VendaDiaria(val data: String, val total: Double)
