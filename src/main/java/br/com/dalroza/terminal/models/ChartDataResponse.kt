/*
 * Chart payload of status plus monthly and daily lists, which are empty unless supplied.
 */
package br.com.dalroza.terminal.models

data class ChartDataResponse(
    val status: Boolean,
    val dadosMensais: List<MensalidadeVenda> = emptyList(),
    val detalheDiario: List<VendaDiaria> = emptyList()
)
