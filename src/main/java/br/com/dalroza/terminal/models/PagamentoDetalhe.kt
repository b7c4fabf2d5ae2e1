/*
 * Holds one payment record as immutable values: title, installment, supplier id and name, three
 * date strings, amounts and days overdue.
 */
package br.com.dalroza.terminal.models

data class PagamentoDetalhe(
    val titulo: String,
    val parcela: String,
    val idFornecedor: Int,
    val fornecedor: String,
    val emissao: String,
    val vencimento: String,
    val pagamento: String,
    val valorBruto: Double,
    val valorPago: Double,
    val saldo: Double,
    val acrescimo: Double,
    val desconto: Double,
    val diasAtraso: Int
)
