/*
 * Holds one ranked entry: its posicao, a name, a percentage margin and a lucro amount.
 */
package br.com.dalroza.terminal.models

data class ProdutoLucrativoItem(
    val posicao: Int,
    val nome: String,
    val margemPercentual: Double,
    val lucroValor: Double
)
