package br.com.dalroza.terminal

import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ApplicationProvider
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.EmpresaConfig
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.ui.viewmodels.ClienteDetalhadoViewModel
import br.com.dalroza.terminal.ui.viewmodels.DashboardViewModel
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.utils.formatarDataBr
import br.com.dalroza.terminal.utils.formatarHoraBr
import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.toMoedaDouble
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on, below the screens: the company store, replies, the quote form and the formats. */
@RunWith(RobolectricTestRunner::class)
class RegrasTest {

    @Test
    fun empresasGuardadasMantemSelecaoEUltimoUsuario() {
        val prefs = PrefsHelper(ApplicationProvider.getApplicationContext())
        prefs.adicionarOuAtualizarEmpresa(EmpresaConfig("111", "T1", "Loja 1"))
        prefs.adicionarOuAtualizarEmpresa(EmpresaConfig("222", "T2", "Loja 2"))
        assertEquals("111", prefs.getEmpresaSelecionada()!!.cnpj) // the first one added is the active one

        // A user of the active company becomes its suggested user, and editing the company keeps it.
        prefs.salvarUsuarioLogado(UsuarioPersistido(idUsuario = 7, nome = "ANA", cnpjVinculado = "111"))
        prefs.adicionarOuAtualizarEmpresa(EmpresaConfig("111", "T1-NOVO", "Loja Um", selecionada = true))
        assertEquals(7, prefs.getUsuarioLogadoAtual()!!.idUsuario)
        assertEquals("T1-NOVO", prefs.getToken())

        // A user of another company doesn't change the suggestion of the active one.
        prefs.salvarUsuarioLogado(UsuarioPersistido(idUsuario = 9, nome = "BIA", cnpjVinculado = "222"))
        assertNull(prefs.getUltimoUsuarioLogadoNaEmpresa("222"))

        // Deleting the active company leaves the first remaining one active.
        prefs.excluirEmpresa("111")
        assertEquals("222", prefs.getEmpresaSelecionada()!!.cnpj)
    }

    @Test
    fun respostasComCodigoNumericoOuStatusFalsoAtualizamOEstado() = emSnapshotProprio {
        // A save confirmed with the generated code as a JSON number reports the code as it came.
        val clientes = ClienteDetalhadoViewModel()
        clientes.processarResposta(resposta("SALVAR_CLIENTE", "PDVEXEC003", """{"status":true,"codigo":12}"""))
        assertEquals("12", clientes.resultadoEdicao.codigoProduto)

        // An annual-sales reply with status false still ends the chart's loading.
        val painel = DashboardViewModel()
        painel.buscarDadosAnuais(1)
        painel.processarResposta(resposta("GET_VENDAS_ANUAIS", "PDVEXEC020", """{"status":false}"""))
        assertFalse(painel.carregandoGrafico)
    }

    @Test
    fun clienteTiradoDoOrcamentoNaoDeixaEnderecoNemInscricao() = emSnapshotProprio {
        val form = OrcamentoFormViewModel()
        form.preencherDadosCliente(ClienteDetalhado(codigo = "2", nome = "JOSÉ", inscricaoEstadual = "123", cep = "01001000",
            endereco = "RUA A", enderecoNumero = "10", complemento = "FUNDOS", bairro = "CENTRO", nomeCidade = "SÃO PAULO", uf = "SP"))
        form.limparCliente()
        form.updateClienteNome("PEDRO")
        val o = form.formUiState.orcamento
        assertEquals(listOf("PEDRO", "", "", "", "", "", "", "", "", ""), listOf(o.clienteNome, o.clienteCodigo, o.clienteInscricaoEstadual,
            o.cep, o.endereco, o.enderecoNumero, o.complemento, o.bairro, o.nomeCidade, o.uf))
    }

    /**
     * The view models' Compose state is written in a snapshot of its own that is then dropped:
     * written in the global snapshot outside the app's UI, it stalls later test classes.
     */
    private fun emSnapshotProprio(bloco: () -> Unit) {
        val snapshot = Snapshot.takeMutableSnapshot()
        try { snapshot.enter(bloco) } finally { snapshot.dispose() }
    }

    private fun resposta(acao: String, programa: String, resultado: String) =
        DesktopResponse("TRM-RPS-APP", acao, programa, JsonParser.parseString(resultado).asJsonObject)

    @Test
    fun formatosDeMoedaDataEHora() {
        assertEquals("1.500,00", 1500.0.formatarMoeda())
        assertEquals(1500.0, "R$ 1.500,00".toMoedaDouble(), 0.001)
        assertEquals("09/10/2026", "20261009".formatarDataBr())
        assertEquals("2026-10", "2026-10".formatarDataBr()) // not 8 digits: as it came
        assertEquals("19:05", "1905".formatarHoraBr())
    }
}
