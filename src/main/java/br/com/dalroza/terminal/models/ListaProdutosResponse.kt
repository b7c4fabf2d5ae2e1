/*
 * Carries Produto entries with status and end-of-list flags; all three constructor arguments are
 * required.
 */
package br.com.dalroza.terminal.models

data class ListaProdutosResponse(
    val status: Boolean,
    val finalDaLista: Boolean,
    val produtos: List<Produto>
)
