/*
 * Carries an edit result: whether anything changed, which codigoProduto, and the TipoAlteracao;
 * defaults mean no change.
 */
package br.com.dalroza.terminal.ui.viewmodels

data class ResultadoEdicao(
    val houveAlteracao: Boolean = false,
    val codigoProduto: String? = null,
    val tipo: TipoAlteracao? = null
)
