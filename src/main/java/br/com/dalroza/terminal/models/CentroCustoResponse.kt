/*
 * Carries status, message and a cost-centre list, plus a flag marking the list's end.
 */
package br.com.dalroza.terminal.models

data class CentroCustoResponse(
    val status: Boolean,
    val mensagem: String,
    val centros: List<CentroCusto>,
    val finalDaLista: Boolean
)
