/*
 * Holds one table entry made of three strings, each defaulting to empty.
 */
package br.com.dalroza.terminal.models

data class TabelaGeral(
    val codigo: String = "",
    val excessao: String = "",
    val descricao: String = "",
)
