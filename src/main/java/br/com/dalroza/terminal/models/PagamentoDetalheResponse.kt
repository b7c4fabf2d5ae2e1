/*
 * Bundles a status flag, a list of payment detail records and another flag.
 */
package br.com.dalroza.terminal.models

data class PagamentoDetalheResponse(
    val status: Boolean,
    val itens: List<PagamentoDetalhe>,
    val temMais: Boolean
)
