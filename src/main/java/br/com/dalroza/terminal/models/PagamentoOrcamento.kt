/*
 * Holds one payment entry; omitted installment fields default to 1 of 1, grupoId to empty.
 */
package br.com.dalroza.terminal.models

data class PagamentoOrcamento(
    val tipo: String,
    val valor: Double,
    val vencimento: String,
    val parcela: Int = 1,
    val totalParcelas: Int = 1,
    val grupoId: String = ""
)
