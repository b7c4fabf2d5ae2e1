package br.com.dalroza.terminal.ui.viewmodels

/**
 * Filter state for the quote list. Dates are dd/MM/yyyy strings and stay empty until a search
 * starts.
 */
data class OrcamentoListUiState(
    val filtroDestinatario: String = "",
    val filtroCodCliente: String = "",
    val filtroDataInicio: String = "",
    val filtroDataFinal: String = "",
    val filtroSituacao: String = "TODOS",
    val filtrosExpandidos: Boolean = false,
    val jaInicializou: Boolean = false
)
