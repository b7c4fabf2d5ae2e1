package br.com.dalroza.terminal.models

/**
 * status and finalDaLista are separate flags, so a successful page may still not be the last.
 */
data class BuscaProdutosResponse(
    val status: Boolean,
    val produtos: List<Produto>,
    val finalDaLista: Boolean // Indica que a lista do servidor acabou
)
