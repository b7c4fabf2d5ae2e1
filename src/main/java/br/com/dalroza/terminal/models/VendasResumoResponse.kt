/*
 * Sales summary read by Gson, where each SerializedName maps a capitalized JSON key such as
 * TotalVenda onto a camelCase property, while status keeps its own name.
 */
package br.com.dalroza.terminal.models

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so Gson leaves
 * absent keys at 0.0 or false.
 */
data class VendasResumoResponse(
    val status: Boolean = false,
    @SerializedName("TotalVenda") val totalVenda: Double = 0.0,
    @SerializedName("TotalDinheiro") val totalDinheiro: Double = 0.0,
    @SerializedName("TotalCheque") val totalCheque: Double = 0.0,
    @SerializedName("TotalCrediario") val totalCrediario: Double = 0.0,

    @SerializedName("CartaoDebito") val cartaoDebito: Double = 0.0,
    @SerializedName("CartaoCredito") val cartaoCredito: Double = 0.0,
    @SerializedName("Convenio") val convenio: Double = 0.0,
    @SerializedName("PIX") val pix: Double = 0.0,
    @SerializedName("ContaCorrente") val contaCorrente: Double = 0.0,
    @SerializedName("Vale") val vale: Double = 0.0
)
