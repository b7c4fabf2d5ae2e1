/*
 * Wraps a status flag, a list of RecebimentoDetalhe rows and a temMais flag in one object.
 */
package br.com.dalroza.terminal.models

data class RecebimentoDetalheResponse(
    val status: Boolean,
    val itens: List<RecebimentoDetalhe>,
    val temMais: Boolean
)
