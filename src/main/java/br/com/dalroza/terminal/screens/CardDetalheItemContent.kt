/*
 * Adapts a list of RecebimentoDetalhe to a composable lazy-list item callback that draws
 * CardDetalheItem with the same tipoBusca for every index.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.models.RecebimentoDetalhe

internal class CardDetalheItemContent(
    private val items: List<RecebimentoDetalhe>,
    private val tipoBusca: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        CardDetalheItem(items[index], tipoBusca)
    }
}
