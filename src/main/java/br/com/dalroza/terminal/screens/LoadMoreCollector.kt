package br.com.dalroza.terminal.screens

import kotlinx.coroutines.flow.FlowCollector

// Requests the next page once the last item of the list becomes visible.
internal class LoadMoreCollector(
    private val isLoading: Boolean,
    private val temMais: Boolean,
    private val onLoadMore: () -> Unit
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisible, total) = value
        // Empty list never loads; total 10 fires at index 9 unless loading or temMais is false.
        if (total > 0 && lastVisible >= total - 1 && !isLoading && temMais) {
            onLoadMore()
        }
    }
}
