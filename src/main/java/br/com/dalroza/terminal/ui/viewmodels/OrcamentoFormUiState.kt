/*
 * Immutable state of the budget form screen, defaulting to a new, editable budget on the first
 * tab.
 */
package br.com.dalroza.terminal.ui.viewmodels

import br.com.dalroza.terminal.models.OrcamentoDetalhado

data class OrcamentoFormUiState(
    val isEdicao: Boolean = false,
    val abaSelecionada: Int = 0,
    val mostrarDadosDetalhados: Boolean = false,
    val clienteComCadastro: Boolean = true,
    val orcamento: OrcamentoDetalhado = OrcamentoDetalhado(),
    val podeEditar: Boolean = true,
    val isLoading: Boolean = false
)
