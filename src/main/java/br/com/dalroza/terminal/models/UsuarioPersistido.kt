/*
 * Immutable user record in which only cnpjVinculado and idUsuario are required; the rest default
 * to empty text, false flags and a null foto.
 */
package br.com.dalroza.terminal.models

data class UsuarioPersistido(
    val cnpjVinculado: String,
    val idUsuario: Int,
    val senha: String = "",
    val nome: String = "",
    val foto: String? = null,
    val perfil: String = "",
    val tipo: String = "",
    val alteraPrecoVenda: Boolean = false,
    val alteraPrecoCadastro: Boolean = false,
    val biometriaAtiva: Boolean = false
)
