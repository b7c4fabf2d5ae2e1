/*
 * Wraps a status flag together with the list of NotificacaoItem entries returned.
 */
package br.com.dalroza.terminal.models

data class NotificacoesResponse(
    val status: Boolean,
    val notificacoes: List<NotificacaoItem>
)
