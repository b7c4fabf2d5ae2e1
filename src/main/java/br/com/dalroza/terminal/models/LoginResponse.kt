/*
 * Login result where status is the only required field, so a bare failure can be built from status
 * alone. Optional text fields default to null and the two price flags default to false.
 */
package br.com.dalroza.terminal.models

data class LoginResponse(
    val status: Boolean,
    val idUsuario: Int? = null,
    val nomeUsuario: String? = null,
    val fotoUsuario: String? = null,
    val tipoUsuario: String? = null,
    val perfil: String? = null,
    val alteraPrecoVenda: Boolean = false,
    val alteraPrecoCadastro: Boolean = false,
    val nomeEmpresa: String? = null,
    val detalhes: String? = null,
    val dadosEmpresa: EmpresaDados? = null
)
