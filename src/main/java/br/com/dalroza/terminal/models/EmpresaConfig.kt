package br.com.dalroza.terminal.models

/**
 * Modelo simples para armazenar qual empresa o Admin escolheu.
 */
data class EmpresaConfig(
  val cnpj: String,
  val token: String,
  val nomeEmpresa: String = "",
  val selecionada: Boolean = false
, val temaEscuro: Boolean = false,
  val ultimoUsuarioLogadoId: Int? = null )
