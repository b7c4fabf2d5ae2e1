/*
 * Holds one detailed customer record as immutable values: identity, address, contacts, documents,
 * a discount cap, and status, limit and due data for three credit arrangements.
 */
package br.com.dalroza.terminal.models

/**
 * Every parameter has a default (empty string, false or zero), so ClienteDetalhado() builds a
 * blank record and callers can name only the fields they know. Changes go through copy, since all
 * properties are val. Limits and percentages are Double, and date-like fields such as nascimento
 * are plain strings whose format is never checked.
 */
data class ClienteDetalhado(
    val codigo: String = "",
    val inativo: Boolean = false,
    val produtor: Boolean = false,
    val pessoa: String = "",
    val cpfCnpj: String = "",
    val nome: String = "",
    val fantasia: String = "",
    val tipo: String = "",
    val consumidorFinal: Boolean = false,
    val cep: String = "",
    val endereco: String = "",
    val enderecoNumero: String = "",
    val complemento: String = "",
    val bairro: String = "",
    val referencia: String = "",
    val codigoCidade: String = "",
    val nomeCidade: String = "",
    val uf: String = "",
    val pais: String = "",
    val nascimento: String = "",
    val pai: String = "",
    val mae: String = "",
    val email: String = "",
    val telefone: String = "",
    val fax: String = "",
    val celular: String = "",
    val rg: String = "",
    val inscricaoEstadual: String = "",
    val inscricaoMunicipal: String = "",
    val percentualMaximoDesconto: Double = 0.0,
    val diaFixoPagamento: Int = 0,
    // Crediário
    val crediarioStatus: String = "",
    val crediarioLimite: Double = 0.0,
    val crediarioVencimento: String = "",
    val crediarioMaximoParcelas: Int = 0,
    // Conta Corrente
    val contaCorrenteStatus: String = "",
    val contaCorrenteLimite: Double = 0.0,
    val contaCorrenteVencimento: String = "",
    // Convênio
    val numeroConvenio: String = "",
    val convenioPrincipal: Boolean = false,
    val convenioStatus: String = "",
    val convenioLimite: Double = 0.0,
    val convenioVencimento: String = "",
    val convenioMaximoParcelas: Int = 0,
    val convenioDiaVirada: Int = 0,
    val convenioDiaVencimento: Int = 0,
    val observacao: String = ""
)
