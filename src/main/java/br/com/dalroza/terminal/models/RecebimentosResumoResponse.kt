/*
 * Summary response holding eleven Double totals for daily, overdue, future, open and weekly
 * forecast amounts.
 */
package br.com.dalroza.terminal.models

/**
 * Every field defaults to 0.0, so the class can be built with no arguments.
 */
data class RecebimentosResumoResponse(
    val totalPrevistoDia: Double = 0.0,
    val totalRecebidoDia: Double = 0.0,
    val totalPendenteDia: Double = 0.0,
    val totalVencido: Double = 0.0,
    val totalFuturo: Double = 0.0,
    val previsao7Dias: Double = 0.0,
    val previsao14Dias: Double = 0.0,
    val previsao21Dias: Double = 0.0,
    val previsao28Dias: Double = 0.0,
    val previsaoRestante: Double = 0.0,
    val totalAberto: Double = 0.0
)
