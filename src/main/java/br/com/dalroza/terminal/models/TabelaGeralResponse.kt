/*
 * Carries a list of TabelaGeral items together with a status flag, a message and a finalDaLista
 * flag; no field has a default.
 */
package br.com.dalroza.terminal.models

data class TabelaGeralResponse(
    val status: Boolean,
    val mensagem: String,
    val finalDaLista: Boolean,
    val itens: List<TabelaGeral>
)
