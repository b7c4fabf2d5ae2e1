/*
 * Generic wrapper pairing a payload of type T with usuario, acao, programa, empresa and
 * terminalSessionId fields.
 */
package br.com.dalroza.terminal.models

data class RequestEnvelope<T>(
    val usuario: Int,
    val acao: String,
    val programa: String,
    val empresa: Int = 1,
    val terminalSessionId: String,
    val dados: T
)
