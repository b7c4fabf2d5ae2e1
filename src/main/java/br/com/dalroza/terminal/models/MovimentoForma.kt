/*
 * Holds one row of Double amounts for a single descricao, read from JSON by Gson; each property's
 * key is fixed by @SerializedName.
 */
package br.com.dalroza.terminal.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. JSON
 * keys that are absent then keep the empty string or 0.0, and renaming a property leaves its JSON
 * key unchanged.
 */
data class MovimentoForma(
    @SerializedName("descricao") val descricao: String = "",
    @SerializedName("troco") val troco: Double = 0.0,
    @SerializedName("venda") val venda: Double = 0.0,
    @SerializedName("suprimento") val suprimento: Double = 0.0,
    @SerializedName("recebimentos") val recebimentos: Double = 0.0,
    @SerializedName("pagamentos") val pagamentos: Double = 0.0,
    @SerializedName("sangria") val sangria: Double = 0.0,
    @SerializedName("devolucao") val devolucao: Double = 0.0,
    @SerializedName("totalSistema") val totalSistema: Double = 0.0,
    @SerializedName("informado") val informado: Double = 0.0,
    @SerializedName("diferenca") val diferenca: Double = 0.0
)
