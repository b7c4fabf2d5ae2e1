/*
 * Carries a status flag and a temMais flag alongside a list of LucroDetalheItem entries.
 */
package br.com.dalroza.terminal.models

data class LucroDetalheResponse(
    val status: Boolean,
    val temMais: Boolean,
    val itens: List<LucroDetalheItem>
)
