/*
 * Wraps a list of Grupo with a status flag, message and end-of-list flag.
 */
package br.com.dalroza.terminal.models

data class GrupoResponse(
    val status: Boolean,
    val mensagem: String,
    val grupos: List<Grupo>,
    val finalDaLista: Boolean
)
