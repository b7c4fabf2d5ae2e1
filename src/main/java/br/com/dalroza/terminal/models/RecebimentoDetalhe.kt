/*
 * Holds one row per titulo and parcela, with its dates kept as strings, its amounts as Double
 * values and diasAtraso as an Int.
 */
package br.com.dalroza.terminal.models

data class RecebimentoDetalhe(
    val titulo: String,
    val parcela: String,
    val emissao: String,
    val vencimento: String,
    val pagamento: String,
    val valorBruto: Double,
    val acrescimo: Double,
    val desconto: Double,
    val valorPago: Double,
    val saldo: Double,
    val cliente: String,
    val diasAtraso: Int
)
