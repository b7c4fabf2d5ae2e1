/*
 * Carries a desktop reply; only resultado, a raw Gson JsonObject, is non-nullable.
 */
package br.com.dalroza.terminal.models

import com.google.gson.JsonObject

data class DesktopResponse(
    val terminalSessionId: String?,
    val acao: String?,
    val programa: String?,
    val resultado: JsonObject
)
