/*
 * Pairs a texto string with a tipo string for one notification entry.
 */
package br.com.dalroza.terminal.models

data class NotificacaoItem(
    val texto: String,
    val tipo: String
)
