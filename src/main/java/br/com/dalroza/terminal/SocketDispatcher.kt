/*
 * Parses socket text into DesktopResponse and forwards it to produtoVM only when programa is
 * PDVEXEC013; every other response is ignored.
 */
package br.com.dalroza.terminal

import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import com.google.gson.Gson

class SocketDispatcher(
    private val produtoVM: ProdutoViewModel,
    private val gson: Gson
) {
    fun dispatch(text: String) {
        val json = gson.fromJson(text, DesktopResponse::class.java)
        if (json.programa == "PDVEXEC013") {
            produtoVM.processarResposta(json)
        }
    }
}
