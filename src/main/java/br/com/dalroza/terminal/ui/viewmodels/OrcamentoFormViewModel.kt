package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.models.OrcamentoDetalhado
import br.com.dalroza.terminal.models.PagamentoOrcamento
import br.com.dalroza.terminal.models.RequestEnvelope
import com.google.gson.Gson
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class OrcamentoFormViewModel : ViewModel() {
    private val gson = Gson()

    var formUiState by mutableStateOf(OrcamentoFormUiState())
        private set

    var mensagemErro by mutableStateOf<String?>(null)

    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    fun updateFormState(update: (OrcamentoFormUiState) -> OrcamentoFormUiState) {
        // The whole state object is reassigned, which is what lets Compose observe the change.
        formUiState = update(formUiState)
    }

    fun processarResposta(envelope: DesktopResponse): String? {
        try {
            Log.d("RPS_DEBUG", "OrcamentoFormVM processando acao: ${envelope.acao}")

            // Any other acao is ignored, and the method always returns null.
            if (envelope.acao == "GET_ORCAMENTO") {
                // A resultado that cannot be read throws here. The catch below then sets
                // mensagemErro and leaves the form untouched.
                val orcamento = gson.fromJson(envelope.resultado, OrcamentoDetalhado::class.java)
                carregarParaEdicao(orcamento)
            }
        } catch (e: Exception) {
            Log.e("RPS_ERROR", "Erro ao processar resposta: ${e.message}")
            mensagemErro = "Erro interno ao processar dados do servidor"
        }
        return null
    }

    fun prepararNovo() {
        // The date is day/month/four-digit year, the same pattern the form keeps as text.
        val hoje = LocalDate.now().format(dateFormatter)

        val orcamentoInicial = OrcamentoDetalhado(
            data = hoje,
            numeroOrcamento = "0",
            situacaoOrcamento = "ABERTO",
            itens = mutableListOf()
        )

        formUiState = OrcamentoFormUiState(isEdicao = false, abaSelecionada = 0, orcamento = orcamentoInicial)
    }

    fun carregarParaEdicao(orcamento: OrcamentoDetalhado) {
        formUiState = OrcamentoFormUiState(
            isEdicao = true,
            abaSelecionada = 0,
            orcamento = orcamento
        )
    }

    /**
     * Adiciona item garantindo que o ID sequencial 'item' seja único e crescente.
     */
    fun adicionarItem(novoItem: ItemOrcamento) {
        // The copy keeps the list held by the current state unchanged until the whole state is
        // replaced.
        val listaAtualizada = formUiState.orcamento.itens.toMutableList()

        // Verifica se o produto já existe no orçamento atual (mesmo código)
        // para somar a quantidade em vez de criar uma linha duplicada visualmente
        val indiceExistente = listaAtualizada.indexOfFirst { it.codigo == novoItem.codigo }

        if (indiceExistente != -1) {
            // Produto já existe: Incrementa a quantidade
            val itemAntigo = listaAtualizada[indiceExistente]
            // A repeated codigo merges into the existing line and keeps its valorUnitario. Other
            // fields of novoItem are dropped. Example: 2 units at 5.0 plus 3 more gives 5 units
            // and valorTotal 25.0.
            val novaQtd = itemAntigo.quantidade + novoItem.quantidade

            // Atualiza o item mantendo o ID (item) original e recalculando totais
            listaAtualizada[indiceExistente] = itemAntigo.copy(
                quantidade = novaQtd,
                valorTotal = novaQtd * itemAntigo.valorUnitario
            )
        } else {
            // Produto novo: Gera um ID sequencial.

            val idGerado = if (listaAtualizada.isEmpty()) 1 else (listaAtualizada.maxOf { it.item } + 1)

            // Salva o item com o ID sequencial gerado
            listaAtualizada.add(novoItem.copy(item = idGerado))
        }

        // Atualiza as listas e recalcula o total do orçamento
        atualizarItensETotais(listaAtualizada)
    }

    /**
     * Substitui o item na posição indicada ou, sem posição válida, adiciona-o como novo.
     */
    fun adicionarOuAtualizarItem(item: ItemOrcamento, index: Int? = null) {
        val listaAtual = formUiState.orcamento.itens.toMutableList()

        // A null or out-of-range index appends the item with a fresh ID. An in-range index stores
        // the item exactly as passed, including its own item number, and does not merge by codigo.
        if (index != null && index in listaAtual.indices) {
            // Substitui o item na posição indicada pelo novo cálculo
            listaAtual[index] = item
        } else {
            // Gera o próximo ID sequencial para manter o padrão
            val proximoId = if (listaAtual.isEmpty()) 1 else (listaAtual.maxOf { it.item } + 1)
            listaAtual.add(item.copy(item = proximoId))
        }

        atualizarItensETotais(listaAtual)
    }

    fun removerItem(index: Int) {
        val listaAtual = formUiState.orcamento.itens.toMutableList()
        if (index >= 0 && index < listaAtual.size) {
            listaAtual.removeAt(index)
            // Reorganiza a numeração dos itens restantes para manter a ordem visual correta
            val listaResequenciada = listaAtual.mapIndexed { i, item ->
                item.copy(item = i + 1)
            }
            atualizarItensETotais(listaResequenciada.toMutableList())
        }
    }

    private fun atualizarItensETotais(novaLista: List<ItemOrcamento>) {
        // valorTotalProdutos and valorTotalOrcamento both receive the plain sum of item totals, so any earlier
        // difference between them is overwritten.
        val novoTotalGeral = novaLista.sumOf { it.valorTotal }
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    itens = novaLista,
                    valorTotalProdutos = novoTotalGeral,
                    valorTotalOrcamento = novoTotalGeral
                )
            )
        }
    }

    fun salvarOrcamento() {
        val envelope = RequestEnvelope(
            usuario = formUiState.orcamento.codigoVendedor.toIntOrNull() ?: 0,
            acao = "SALVAR_ORCAMENTO",
            programa = "PDVEXEC017",
            terminalSessionId = "TRM-RPS-APP",
            dados = formUiState.orcamento
        )
        SocketRepository.enviar(envelope)
    }

    fun resetarFormulario() {
        formUiState = OrcamentoFormUiState()
        prepararNovo()
    }


    fun preencherDadosCliente(cliente: ClienteDetalhado) {
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    clienteCodigo = cliente.codigo,
                    clienteCnpjCpf = cliente.cpfCnpj,
                    clienteInscricaoEstadual = cliente.inscricaoEstadual,
                    clienteNome = cliente.nome,
                    clienteTelefone = cliente.telefone,
                    cep = cliente.cep,
                    endereco = cliente.endereco,
                    enderecoNumero = cliente.enderecoNumero,
                    complemento = cliente.complemento,
                    bairro = cliente.bairro,
                    nomeCidade = cliente.nomeCidade,
                    uf = cliente.uf
                )
            )
        }
    }

    fun limparCliente() {
        // Clears every field that preencherDadosCliente fills, so nothing of the removed client
        // stays in the quote.
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    clienteCodigo = "",
                    clienteCnpjCpf = "",
                    clienteInscricaoEstadual = "",
                    clienteNome = "",
                    clienteTelefone = "",
                    cep = "",
                    endereco = "",
                    enderecoNumero = "",
                    complemento = "",
                    bairro = "",
                    nomeCidade = "",
                    uf = ""
                )
            )
        }
    }

    fun selecionarVendedor(codigo: String, nome: String) {
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    codigoVendedor = codigo,
                    nomeVendedor = nome
                )
            )
        }
    }

    fun limparVendedor() {
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    codigoVendedor = "",
                    nomeVendedor = ""
                )
            )
        }
    }

    fun adicionarPagamento(pgto: PagamentoOrcamento) {
        // 1. Pega a lista atual e cria uma cópia mutável
        val listaAtual = formUiState.orcamento.pagamentos.toMutableList()

        // 2. Adiciona o novo item
        listaAtual.add(pgto)

        // 3. Atualiza o estado com a nova lista
        updateFormState { state ->
            state.copy(
                orcamento = state.orcamento.copy(
                    pagamentos = listaAtual
                )
            )
        }
    }

    fun removerPagamento(index: Int) {
        val listaAtual = formUiState.orcamento.pagamentos.toMutableList()
        if (index >= 0 && index < listaAtual.size) {
            listaAtual.removeAt(index)

            updateFormState { state ->
                state.copy(
                    orcamento = state.orcamento.copy(
                        pagamentos = listaAtual
                    )
                )
            }
        }
    }

    fun updateObs(texto: String) {
        updateFormState { state -> state.copy(orcamento = state.orcamento.copy(informacoesAdicionais = texto)) }
    }


    fun updateClienteNome(nome: String) {
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(clienteNome = nome))
        }
    }

    fun updateClienteCpf(cpf: String) {
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(clienteCnpjCpf = cpf))
        }
    }

    fun updateClienteFone(fone: String) {
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(clienteTelefone = fone))
        }
    }

    fun updateCep(cep: String) {
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(cep = cep))
        }
    }

    fun getFormasJaAdicionadas(): List<String> {
        // Types are listed once each, in order of first appearance.
        return formUiState.orcamento.pagamentos.map { it.tipo }.distinct()
    }

    fun adicionarPagamentosEmLote(lista: List<PagamentoOrcamento>) {
        val listaAtual = formUiState.orcamento.pagamentos.toMutableList()
        // Payments are added without any check against the remaining balance.
        listaAtual.addAll(lista)
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(pagamentos = listaAtual))
        }
    }

    fun removerGrupoPagamento(tipo: String) {
        val listaAtual = formUiState.orcamento.pagamentos.toMutableList()
        // Every payment of this type is removed, not just one entry.
        listaAtual.removeAll { it.tipo == tipo }
        updateFormState { state ->
            state.copy(orcamento = state.orcamento.copy(pagamentos = listaAtual))
        }
    }

    fun calcularSaldoRestante(): Double {
        val totalItens = formUiState.orcamento.itens.sumOf { it.valorTotal }
        val totalPago = formUiState.orcamento.pagamentos.sumOf { it.valor }
        // Overpayment never shows as negative. With items at 100.0 and payments at 120.0, this
        // returns 0.0. The total comes from the items, not from orcamento.valorTotalOrcamento.
        return (totalItens - totalPago).coerceAtLeast(0.0)
    }

    fun carregarDadosJaObtidos(orc: OrcamentoDetalhado) {
        val status = orc.situacaoOrcamento.uppercase()
        // Only ABERTO or GERADO, in any letter case, allow editing. Any other status loads the
        // budget read-only.
        val liberadoParaEdicao = status == "ABERTO" || status == "GERADO"

        updateFormState {
            it.copy(
                orcamento = orc,
                isEdicao = true,
                podeEditar = liberadoParaEdicao,
                mostrarDadosDetalhados = false
            )
        }
    }
}
