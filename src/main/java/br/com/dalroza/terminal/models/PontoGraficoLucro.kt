/*
 * Holds one labelled data point pairing a faturamento value with a custo value, both as Double.
 */
package br.com.dalroza.terminal.models

data class PontoGraficoLucro(
    val rotulo: String,
    val faturamento: Double,
    val custo: Double
)
