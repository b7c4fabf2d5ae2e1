/*
 * Bundles status, message and a client list with a flag marking the list's end.
 */
package br.com.dalroza.terminal.models

data class ClienteReduzidoResponse(
    val status: Boolean,
    val mensagem: String,
    val clientes: List<ClienteReduzido>,
    val finalDaLista: Boolean
)
