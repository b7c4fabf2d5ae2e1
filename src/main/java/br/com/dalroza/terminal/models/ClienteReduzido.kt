/*
 * Minimal client record of code and name, defaulting to zero and empty.
 */
package br.com.dalroza.terminal.models

data class ClienteReduzido(
    val codigo: Int = 0,
    val nome: String = ""
)
