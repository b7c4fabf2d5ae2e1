package br.com.dalroza.terminal.models

/**
 * Wrapper para envelopes de resposta que contêm metadados como terminalSessionId.
 */
data class ApiResponseEnvelope(
    val terminalSessionId: String?,
    val acao: String?,
    val programa: String?,
    val resultado: GenericResponse
)
