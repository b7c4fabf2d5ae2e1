package br.com.dalroza.terminal.models

/**
 * Modelo para os dados da empresa.
 */
data class EmpresaDados(
  val cnpj: String,
  val inscricaoEstadual: String,
  val inscricaoMunicipal: String,
  val webpage: String,
  val email: String,
  val nome: String,
  val fantasia: String,
  val endereco: String = "",
  val endereco_numero: String = "",
  val bairro: String = "",
  val telefone: String = "",
  val celular: String = "",
  val cidade: String = "",
  val uf: String = "",
  val base64Logo: String? = null
)
