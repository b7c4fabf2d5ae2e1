package br.com.dalroza.terminal.models

/**
 * Resposta da API para a listagem de Departamentos.
 */
data class DepartamentoResponse(
    val status: Boolean,
    val mensagem: String,
    val departamentos: List<Departamento>,
    val finalDaLista: Boolean
)
