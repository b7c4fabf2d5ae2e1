/*
 * Mutable data record for one detailed quote, grouping header, seller, customer and address fields
 * with its item and payment lists and two totals.
 */
package br.com.dalroza.terminal.models

/**
 * Every property has a default, so a no-argument constructor also exists; a fresh instance has
 * empty strings, empty lists, zero totals, and only consumidorFinal true. The totals are stored as
 * given and are not derived from itens.
 */
data class OrcamentoDetalhado(
    var status: Boolean = false,
    var data: String = "",
    var numeroOrcamento: String = "",
    var situacaoOrcamento: String = "",
    var codigoVendedor: String = "",
    var nomeVendedor: String = "",
    var clienteCodigo: String = "",
    var clienteCnpjCpf: String = "",
    var clienteInscricaoEstadual: String = "",
    var clienteNome: String = "",
    var clienteTelefone: String = "",
    var cep: String = "",
    var entregaNoLocal: Boolean = false,
    var consumidorFinal: Boolean = true,
    var endereco: String = "",
    var enderecoNumero: String = "",
    var complemento: String = "",
    var bairro: String = "",
    var codigoCidade: String = "",
    var nomeCidade: String = "",
    var uf: String = "",
    var informacoesAdicionais: String = "",
    var itens: List<ItemOrcamento> = ArrayList(),
    var pagamentos: List<PagamentoOrcamento> = ArrayList(),
    var valorTotalProdutos: Double = 0.0,
    var valorTotalOrcamento: Double = 0.0
)
