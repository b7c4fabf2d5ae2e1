/*
 * Keeps codigo, numero, data and situacao as plain strings beside a Double total.
 */
package br.com.dalroza.terminal.models

data class Orcamento(
    val codigo: String,
    val numero: String,
    val data: String,
    val cliente: String,
    val total: Double,
    val situacao: String
)
