/*
 * Login request with credentials, sale point and company; only registrarBiometria is mutable.
 */
package br.com.dalroza.terminal.models

data class LoginPayload(
    val idUsuario: Int,
    val password: String,
    val nomeUsuario: String,
    val pontoVenda: String,
    val cnpjEmpresa: String,
    var registrarBiometria: Boolean
)
