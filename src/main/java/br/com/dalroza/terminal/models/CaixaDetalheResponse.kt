/*
 * Wraps the JSON reply: a status flag and one CaixaDetalhe, both defaulted when absent.
 */
package br.com.dalroza.terminal.models

import com.google.gson.annotations.SerializedName

data class CaixaDetalheResponse(
    @SerializedName("status") val status: Boolean = false,
    @SerializedName("detalhe") val detalhe: CaixaDetalhe = CaixaDetalhe()
)
