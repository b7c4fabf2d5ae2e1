/*
 * Carries CaixaResumo entries; every field defaults, so an empty construction gives false and an
 * empty list.
 */
package br.com.dalroza.terminal.models

data class ListaCaixasResponse(
    val status: Boolean = false,
    val caixas: List<CaixaResumo> = emptyList(),
    val finalDaLista: Boolean = false
)
