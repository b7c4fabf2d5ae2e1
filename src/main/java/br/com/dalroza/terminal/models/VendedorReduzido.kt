/*
 * Code and nome pair whose defaults of 0 and empty text allow a no-argument constructor.
 */
package br.com.dalroza.terminal.models

data class VendedorReduzido(
    val codigo: Int = 0,
    val nome: String = ""
)
