/*
 * Search criteria sent to the server, with ultimoNumero as a nullable paging cursor.
 */
package br.com.dalroza.terminal.models

data class BuscaOrcamentosPayload(
    val cliente: String,
    val data_inicio: String,
    val data_final: String,
    val situacao: String,
    val ultimoNumero: String?
)
