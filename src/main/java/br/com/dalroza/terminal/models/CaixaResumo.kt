/*
 * Holds a cash-register summary mapped from JSON by Gson, each annotated key matching its
 * property; since every field has a default, keys missing from the JSON fall back to empty
 * strings.
 */
package br.com.dalroza.terminal.models

import com.google.gson.annotations.SerializedName

data class CaixaResumo(
    @SerializedName("numeroCaixa")
    val numeroCaixa: String = "",
    @SerializedName("numeroECF")
    val numeroECF: String = "",
    @SerializedName("dataAbertura")
    val dataAbertura: String = "",
    @SerializedName("horaAbertura")
    val horaAbertura: String = "",
    @SerializedName("status")
    val status: String = "",
    @SerializedName("operador")
    val operador: String = "",
    @SerializedName("dataFechamento")
    val dataFechamento: String? = null,
    @SerializedName("horaFechamento")
    val horaFechamento: String? = null
)
