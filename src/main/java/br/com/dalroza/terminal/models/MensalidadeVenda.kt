/*
 * Pairs a mesAno string, kept as unparsed text, with a Double total.
 */
package br.com.dalroza.terminal.models

data class MensalidadeVenda(val mesAno: String, val total: Double)
