/*
 * Profit summary with totals, chart points and a product ranking; every field lacks a default.
 */
package br.com.dalroza.terminal.models

data class LucroCustoResumoResponse(
    val lucroLiquido: Double,
    val percentualVariacao: Double,
    val faturamentoBruto: Double,
    val custoMercadorias: Double,
    val pontosGrafico: List<PontoGraficoLucro>,
    val rankingProdutos: List<ProdutoLucrativoItem>
)
