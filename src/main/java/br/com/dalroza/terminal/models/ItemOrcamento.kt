/*
 * Holds one mutable line of an Orcamento; valorTotal is stored as given, and nothing here derives
 * it from quantidade, valorUnitario or desconto.
 */
package br.com.dalroza.terminal.models

data class ItemOrcamento(
    var item: Int = 0,
    var codigo: String = "",
    var descricao: String = "",
    var complementar: String = "",
    var quantidade : Double = 0.0,
    var unidade: String = "",
    var valorUnitario: Double = 0.0,
    var desconto: Double = 0.0,
    var valorTotal: Double = 0.0
)
