/*
 * Search filter and type, with ultimoCodigo as a nullable paging cursor.
 */
package br.com.dalroza.terminal.models

data class BuscaProdutosPayload(
    val filtro: String,

    val tipoPesquisa: String,

    // Controle de paginação
    val ultimoCodigo: String?
)
