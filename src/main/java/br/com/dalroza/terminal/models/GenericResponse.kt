package br.com.dalroza.terminal.models

/**
 * Para respostas da API que apenas indicam sucesso ou falha.
 */
data class GenericResponse(val status: Boolean, val detalhes: String? = null)
