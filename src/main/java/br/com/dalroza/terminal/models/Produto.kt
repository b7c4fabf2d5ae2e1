/*
 * Holds one product record; referencia and barras default to empty strings when a caller omits
 * them.
 */
package br.com.dalroza.terminal.models

data class Produto(
    val codigo: String,
    val descricao: String,
    val unidade: String,
    val estoque: Double,
    val preco: Double,
    val referencia: String = "",
    val barras: String = ""
)
