/*
 * Holds one set of values read from JSON by Gson, each property bound to the identically named
 * key. Dates and times stay as text, counts are integers and amounts are doubles. Payment forms
 * arrive as a list of MovimentoForma. The difference total is stored as received, and nothing here
 * computes it from the other two totals.
 */
package br.com.dalroza.terminal.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can use it,
 * so keys absent from the JSON keep these defaults.
 */
data class CaixaDetalhe(
    @SerializedName("numeroCaixa") val numeroCaixa: String = "",
    @SerializedName("operador") val operador: String = "",
    @SerializedName("numeroECF") val numeroECF: String = "",
    @SerializedName("dataAbertura") val dataAbertura: String = "",
    @SerializedName("horaAbertura") val horaAbertura: String = "",
    @SerializedName("dataFechamento") val dataFechamento: String = "",
    @SerializedName("horaFechamento") val horaFechamento: String = "",
    @SerializedName("vendasEfetivas") val vendasEfetivas: Int = 0,
    @SerializedName("ticketMedio") val ticketMedio: Double = 0.0,
    @SerializedName("vendasCanceladas") val vendasCanceladas: Int = 0,
    @SerializedName("valorVendasCanceladas") val valorVendasCanceladas: Double = 0.0,
    @SerializedName("itensCancelados") val itensCancelados: Int = 0,
    @SerializedName("valorItensCancelados") val valorItensCancelados: Double = 0.0,
    @SerializedName("totalDescontos") val totalDescontos: Double = 0.0,
    @SerializedName("totalAcrescimos") val totalAcrescimos: Double = 0.0,
    @SerializedName("formasPagamento") val formasPagamento: List<MovimentoForma> = emptyList(),
    @SerializedName("totalGeralInformado") val totalGeralInformado: Double = 0.0,
    @SerializedName("totalGeralSistema") val totalGeralSistema: Double = 0.0,
    @SerializedName("totalGeralDiferenca") val totalGeralDiferenca: Double = 0.0
)
