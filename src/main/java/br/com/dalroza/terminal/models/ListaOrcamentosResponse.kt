/*
 * Carries Orcamento entries with status and end-of-list flags; no field has a default, so all are
 * required.
 */
package br.com.dalroza.terminal.models

data class ListaOrcamentosResponse(
    val status: Boolean,
    val orcamentos: List<Orcamento>,
    val finalDaLista: Boolean
)
