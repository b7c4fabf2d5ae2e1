/*
 * Cost-centre entry of a numeric code and description, defaulting to zero and empty.
 */
package br.com.dalroza.terminal.models

data class CentroCusto(
    val codigo: Int = 0,
    val descricao: String = ""
)
