/*
 * Holds status, mensagem, vendedores and finalDaLista, all required because none has a default.
 */
package br.com.dalroza.terminal.models

data class VendedorReduzidoResponse(
    val status: Boolean,
    val mensagem: String,
    val vendedores: List<VendedorReduzido>,
    val finalDaLista: Boolean
)
