/*
 * Turns a per-item content-type function into a per-index one by reading items[i].
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.CentroCusto

internal class CentroCustoItemContentType(
    private val contentType: (CentroCusto) -> Any?,
    private val items: List<CentroCusto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
