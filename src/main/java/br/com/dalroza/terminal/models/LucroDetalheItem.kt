/*
 * One product's profit row: quantity, gross revenue, total cost, net profit.
 */
package br.com.dalroza.terminal.models

data class LucroDetalheItem(
    val codigo: String,
    val descricao: String,
    val quantidade: Double,
    val faturamentoBruto: Double,
    val custoTotal: Double,
    val lucroLiquido: Double
)
