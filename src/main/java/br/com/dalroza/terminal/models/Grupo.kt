/*
 * Holds a group's numeric code and description; defaults allow no-argument construction.
 */
package br.com.dalroza.terminal.models

data class Grupo(
    val codigo: Int = 0,
    val descricao: String = ""
)
