/*
 * StandInServer: a STAND-IN for the company's server, the relay that passes the terminal app's
 * commands to the point-of-sale (PDV) desktop system. It is NOT the real server and holds none of its
 * code: it was written from the app's own callers and models and
 * exists only for the tests and the start command on this machine.
 *
 * It speaks the app's WebSocket protocol (AUTH, then envelopes routed by programa/acao) on a free
 * loopback port, on top of okhttp's MockWebServer, and does real work on a small in-memory data set
 * loaded from the class-path resource /seed.json (stubs/seed.json): searches, pages, saves, deletes,
 * refusals and every summary are computed from those rows and the request.
 *
 * Dates: day fields of the seed (dias, emissao, vencimento, pagamento, abertura, fechamento) are
 * offsets in days. Sales and titles are resolved against the request's own date (data / dataRef, or
 * anoMes for the charts), so the requested day always has data; quotes and cash registers are
 * resolved once, at start, against the server's today.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.net.InetAddress
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

class StandInServer {

    companion object {
        private val SEED: JsonObject = StandInServer::class.java.getResourceAsStream("/seed.json")!!
            .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        private val USUARIO_SEED = SEED["usuarios"].asJsonArray[0].asJsonObject

        /** Company CNPJ and access token accepted by AUTH (from the seed). */
        val CNPJ: String = SEED["empresa"].asJsonObject["cnpj"].asString
        val TOKEN: String = SEED["empresa"].asJsonObject["token"].asString

        /** A user that LOGAR accepts, with its password and the name the reply carries. */
        val USUARIO: Int = USUARIO_SEED["idUsuario"].asInt
        val SENHA: String = USUARIO_SEED["senha"].asString
        val NOME_USUARIO: String = USUARIO_SEED["nomeUsuario"].asString
    }

    /** When true, every envelope (not AUTH) is answered {"erro":"PDV_OFFLINE"}. */
    @Volatile var pdvOffline: Boolean = false

    /** When true, TCP is accepted but the WebSocket upgrade is never answered. */
    @Volatile var silencioso: Boolean = false

    /** While true, replies are held back; they go out, in order, once it turns false. */
    @Volatile var retendo: Boolean = false

    /** AUTH_OK replies sent so far (tests wait for it before logging in, as a user's typing does). */
    val autenticacoes = java.util.concurrent.atomic.AtomicInteger()

    private val server = MockWebServer()
    private val lock = Any()
    private val gson = Gson()

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                silencioso -> MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                else -> MockResponse().withWebSocketUpgrade(Conexao())
            }
        }
        server.start(InetAddress.getByName("localhost"), 0)
        return "ws://localhost:${server.port}/terminal"
    }

    /** Stops the server; MockWebServer drops every open socket without a close frame (never a clean close). */
    fun shutdown() {
        retendo = false
        try { server.shutdown() } catch (_: Exception) { }
    }

    private val abertas = mutableListOf<WebSocket>()

    /** Closes every open connection cleanly (close frame 1000), as a server that ends a session does. */
    fun encerrarConexoes() {
        synchronized(abertas) { abertas.forEach { it.close(1000, "Encerrado pelo servidor") }; abertas.clear() }
    }

    /** Read-only views for tests (numbers come back as Double). */
    fun cliente(codigo: String): Map<String, Any?>? = ver { clientes.find { it.s("codigo") == codigo } }
    fun orcamento(numero: String): Map<String, Any?>? = ver { orcamentos.find { it.s("numeroOrcamento") == numero } }

    @Suppress("UNCHECKED_CAST")
    private fun ver(f: () -> JsonObject?): Map<String, Any?>? =
        synchronized(lock) { f()?.let { gson.fromJson(it, Map::class.java) as Map<String, Any?> } }

    // ------------------------------------------------------------------ connection

    private inner class Conexao : WebSocketListener() {
        @Volatile private var autenticado = false

        override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) { synchronized(abertas) { abertas += webSocket } }
        override fun onMessage(webSocket: WebSocket, text: String) {
            tratar(text)?.let { while (retendo) Thread.sleep(20); webSocket.send(it) }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }

        private fun tratar(text: String): String? {
            val j = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { return null }
            if (j.s("type") == "AUTH") {
                autenticado = digitos(j.s("cnpj")) == digitos(CNPJ) && j.s("token") == TOKEN
                if (autenticado) autenticacoes.incrementAndGet()
                return if (autenticado) """{"type":"AUTH_OK"}""" else """{"type":"AUTH_ERROR"}"""
            }
            if (!autenticado || !j.has("programa")) return null // like the relay: nothing before AUTH_OK
            if (pdvOffline) return """{"erro":"PDV_OFFLINE"}"""
            val programa = j.s("programa")
            val acao = j.s("acao")
            val dados = j.get("dados")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val resultado = try {
                synchronized(lock) { executar(programa, acao, dados) }
            } catch (e: Exception) {
                obj("status" to false, "detalhes" to "Erro no servidor: ${e.message}")
            }
            return obj("terminalSessionId" to j.get("terminalSessionId"), "acao" to acao,
                "programa" to programa, "resultado" to resultado).toString()
        }
    }

    private fun executar(programa: String, acao: String, d: JsonObject): JsonObject = when ("$programa/$acao") {
        "PDVEXEC000/LOGAR" -> logar(d)
        "PDVEXEC001/GET_NOTIFICACOES" -> notificacoes()
        "PDVEXEC003/GET_LIST_CLIENTES_RED" -> listaCodigo(d, clientes.filter { !it.b("inativo") }, "nome", "clientes", "NOME")
        "PDVEXEC003/GET_LIST_CLIENTES_DET" -> listaCodigo(d, clientes, "nome", "clientes", "NOME")
        "PDVEXEC003/GET_DETAIL_CLIENTE_RED", "PDVEXEC003/GET_DETAIL_CLIENTE_DET" -> detalheCliente(d)
        "PDVEXEC003/SALVAR_CLIENTE" -> salvarCliente(d)
        "PDVEXEC003/EXCLUIR_CLIENTE" -> excluirCliente(d)
        "PDVEXEC048/GET_LIST_VENDEDORES_RED" -> listaCodigo(d, vendedores, "nome", "vendedores", "NOME")
        "PDVEXEC010/GET_LIST_GRUPO" -> listaCodigo(d, grupos, "descricao", "grupos", "DESCRICAO")
        "PDVEXEC009/GET_LIST_DEPTO" -> listaCodigo(d, departamentos, "descricao", "departamentos", "DESCRICAO")
        "PDVEXEC008/GET_LIST_CUSTO" -> listaCodigo(d, centros, "descricao", "centros", "DESCRICAO")
        "PDVEXEC013/GET_LIST_PRODUTOS" -> listaProdutos(d)
        "PDVEXEC013/GET_PRODUTO_DETALHADO" -> detalheProduto(d)
        "PDVEXEC013/SALVAR_PRODUTO" -> salvarProduto(d)
        "PDVEXEC013/EXCLUIR_PRODUTO" -> excluirProduto(d)
        "PDVEXEC020/GET_RESUMO_VENDAS" -> resumoVendas(d)
        "PDVEXEC020/GET_VENDAS_ANUAIS" -> vendasAnuais(d)
        "PDVEXEC020/GET_DETALHE_DIARIO" -> detalheDiario(d)
        "PDVEXEC023/GET_RESUMO_RECEBIMENTOS" -> resumoTitulos(d, recebimentos, "totalRecebidoDia")
        "PDVEXEC023/GET_DETAIL_RECEBIMENTO" -> detalheTitulos(d, recebimentos, false)
        "PDVEXEC030/GET_RESUMO_PAGAMENTOS" -> resumoTitulos(d, pagamentos, "totalPagoDia")
        "PDVEXEC030/GET_DETAIL_PAGAMENTO" -> detalheTitulos(d, pagamentos, true)
        "PDVEXEC036/GET_LIST_CAIXAS" -> listaCaixas(d)
        "PDVEXEC036/GET_DETALHE_CAIXA" -> detalheCaixa(d)
        "PDVEXEC801/GET_RESUMO_LUCRO_CUSTO" -> resumoLucro(d)
        "PDVEXEC017/GET_LIST_ORCAMENTOS" -> listaOrcamentos(d)
        "PDVEXEC017/GET_ORCAMENTO_DETALHADO", "PDVEXEC017/GET_ORCAMENTO" -> detalheOrcamento(d)
        "PDVEXEC017/SALVAR_ORCAMENTO" -> salvarOrcamento(d)
        else ->
            if (programa == "PDVEXEC00T" && acao.startsWith("GET_LIST_")) tabela(acao.removePrefix("GET_LIST_"), d)
            else obj("status" to false, "detalhes" to "Ação não suportada: $programa/$acao")
    }

    // ------------------------------------------------------------------ models (field lists of the app's models)

    private class Campo(val nome: String, val tipo: Char, val padrao: String)

    /** "nome" = String "", "nome:I|D|B|L|N" = Int, Double, Boolean, list, nullable String; "=x" = default. */
    private fun modelo(spec: String) = spec.trim().split(Regex("\\s+")).map { t ->
        Campo(t.substringBefore(':').substringBefore('='), if (':' in t) t.substringAfter(':')[0] else 'S',
            if ('=' in t) t.substringAfter('=') else "")
    }

    private val mProduto = modelo("""codigo=0 codebar descricao complementar idCentroCusto:I descCentroCusto
        idDepartamento:I descDepartamento idGrupo:I descGrupo tipoComercializacao:I codTeclado:I codPesado:I setor:I
        diasValidade:I unidadeCompra=UN qtdComercializar:D=1 pesoLiquido:D pesoBruto:D codVasilhame codBaixa
        unidComercialVenda=UN unidTributavelVenda=UN qtdTributavelVenda:D=1 preco:D precoAlt1:D precoAlt2:D
        dataIniPromo horaIniPromo dataFimPromo horaFimPromo precoPromocao:D cstIbsCbs classTrib ncm exNcm cfopVenda
        aliqIcms:D redIcms:D pauta:D mva:D fcp:D cstPis aliqPis:D cstCofins aliqCofins:D cstIpi aliqIpi:D
        codDetalhamento:I codBeneficio cest:I origemIcms=0 cstIcms=0 estoqueMin:D estoqueMax:D classificacao=0
        referencia cor referencia2 tamanho localizacao especificacaoLonga""")
    private val mCliente = modelo("""codigo inativo:B produtor:B pessoa cpfCnpj nome fantasia tipo consumidorFinal:B
        cep endereco enderecoNumero complemento bairro referencia codigoCidade nomeCidade uf pais nascimento pai mae
        email telefone fax celular rg inscricaoEstadual inscricaoMunicipal percentualMaximoDesconto:D
        diaFixoPagamento:I crediarioStatus crediarioLimite:D crediarioVencimento crediarioMaximoParcelas:I
        contaCorrenteStatus contaCorrenteLimite:D contaCorrenteVencimento numeroConvenio convenioPrincipal:B
        convenioStatus convenioLimite:D convenioVencimento convenioMaximoParcelas:I convenioDiaVirada:I
        convenioDiaVencimento:I observacao""")
    private val mOrcamento = modelo("""status:B data numeroOrcamento situacaoOrcamento codigoVendedor nomeVendedor
        clienteCodigo clienteCnpjCpf clienteInscricaoEstadual clienteNome clienteTelefone cep entregaNoLocal:B
        consumidorFinal:B=true endereco enderecoNumero complemento bairro codigoCidade nomeCidade uf
        informacoesAdicionais itens:L pagamentos:L valorTotalProdutos:D valorTotalOrcamento:D""")
    private val mItem = modelo("item:I codigo descricao complementar quantidade:D unidade valorUnitario:D desconto:D valorTotal:D")
    private val mPagto = modelo("tipo valor:D vencimento parcela:I=1 totalParcelas:I=1 grupoId")
    private val mEmpresa = modelo("""cnpj inscricaoEstadual inscricaoMunicipal webpage email nome fantasia endereco
        endereco_numero bairro telefone celular cidade uf base64Logo:N""")

    /** Every field of [m]: from [src] when sent, else from [base], else the model's default (coerced to its type). */
    private fun conformar(m: List<Campo>, src: JsonObject?, base: JsonObject? = null): JsonObject {
        val o = base?.deepCopy() ?: JsonObject()
        for (c in m) {
            val v = src?.get(c.nome)?.takeUnless { it.isJsonNull } ?: o.get(c.nome)?.takeUnless { it.isJsonNull }
            o.add(c.nome, when (c.tipo) {
                'I' -> JsonPrimitive(num(v, c.padrao).toInt())
                'D' -> JsonPrimitive(num(v, c.padrao))
                'B' -> JsonPrimitive(if (v == null) c.padrao == "true" else bool(v))
                'L' -> (v as? JsonArray)?.deepCopy() ?: JsonArray()
                'N' -> v?.let { JsonPrimitive(str(it)) } ?: JsonNull.INSTANCE
                else -> JsonPrimitive(v?.let { str(it) } ?: c.padrao)
            })
        }
        return o
    }

    // ------------------------------------------------------------------ data

    private val seed = SEED.deepCopy()
    private val hoje: LocalDate = LocalDate.now()
    private val empresa = seed["empresa"].asJsonObject
    private val usuarios = seed.lista("usuarios")
    private val produtos = seed.lista("produtos").map { conformar(mProduto, it, it) }.toMutableList()
    private val clientes = seed.lista("clientes").map { conformar(mCliente, it, it) }.toMutableList()
    private val vendedores = seed.lista("vendedores")
    private val grupos = seed.lista("grupos")
    private val departamentos = seed.lista("departamentos")
    private val centros = seed.lista("centrosCusto")
    private val tabelas = seed["tabelas"].asJsonObject
    private val notas = seed.lista("notificacoes")

    private class Item(val codigo: String, val nome: String, val qtd: Double, val preco: Double, val custo: Double) {
        val valor get() = qtd * preco
    }
    private class Venda(val dias: Int, val caixa: String, val forma: String, val itens: List<Item>,
                        val cancelados: List<Item>, val desc: Double, val acr: Double, val cancelada: Boolean) {
        val total get() = itens.sumOf { it.valor } - desc + acr
    }
    private class Titulo(val titulo: String, val parcela: String, val pessoa: Int, val fornecedor: String,
                         val emissao: Int, val venc: Int, val pag: Int?, val bruto: Double, val acr: Double,
                         val desc: Double, val pago: Double) {
        val devido get() = bruto + acr - desc
        val saldo get() = r2(devido - pago)
        val aberto get() = saldo > 0.004
    }
    private class Caixa(val numero: String, val ecf: String, val operador: String, val abertura: LocalDate,
                        val horaAbertura: String, val fechamento: LocalDate?, val horaFechamento: String, val mov: JsonObject)

    /** Payment forms of sales: seed code, VendasResumoResponse key, description on a cash register. */
    private val formas = listOf(
        Triple("DINHEIRO", "TotalDinheiro", "Dinheiro"), Triple("CHEQUE", "TotalCheque", "Cheque"),
        Triple("CREDIARIO", "TotalCrediario", "Crediário"), Triple("CARTAO_DEBITO", "CartaoDebito", "Cartão Débito"),
        Triple("CARTAO_CREDITO", "CartaoCredito", "Cartão Crédito"), Triple("CONVENIO", "Convenio", "Convênio"),
        Triple("PIX", "PIX", "PIX"), Triple("CONTA_CORRENTE", "ContaCorrente", "Conta Corrente"), Triple("VALE", "Vale", "Vale"))

    private fun itensVenda(a: JsonArray?): List<Item> = a?.map { e ->
        val r = e.asJsonArray
        val p = produtos.find { it.s("codigo") == r[0].asString }
        Item(r[0].asString, p?.s("descricao") ?: "PRODUTO ${r[0].asString}", r[1].asDouble,
            if (r.size() > 2) r[2].asDouble else p?.d("preco") ?: 0.0, if (r.size() > 3) r[3].asDouble else p?.d("custo") ?: 0.0)
    } ?: emptyList()

    private val vendas = seed.lista("vendas").map { v ->
        Venda(v.i("dias"), v.s("cx"), v.s("forma"), itensVenda(v.arr("itens")), itensVenda(v.arr("canc")),
            v.d("desc"), v.d("acr"), v.b("cancelada"))
    }

    private fun titulos(nome: String) = seed.lista(nome).map { t ->
        Titulo(t.s("titulo"), t.s("parcela"), t.i("pessoa"), t.s("fornecedor"), t.i("emissao"), t.i("vencimento"),
            t.get("pagamento")?.takeUnless { it.isJsonNull }?.asInt, t.d("valorBruto"), t.d("acrescimo"),
            t.d("desconto"), t.d("valorPago"))
    }
    private val recebimentos = titulos("recebimentos")
    private val pagamentos = titulos("pagamentos")

    private val caixas = seed.lista("caixas").map { c ->
        val ab = c.arr("abertura")!!
        val fe = c.arr("fechamento")
        Caixa(c.s("numero"), c.s("ecf"), c.s("operador"), hoje.plusDays(ab[0].asLong), ab[1].asString,
            fe?.let { hoje.plusDays(it[0].asLong) }, fe?.get(1)?.asString ?: "", c["mov"].asJsonObject)
    }

    private val orcamentos: MutableList<JsonObject> = seed.lista("orcamentos").map { montarOrcamento(it) }.toMutableList()

    /** Builds a full OrcamentoDetalhado from a compact seed row: client, seller, products and payments looked up. */
    private fun montarOrcamento(o: JsonObject): JsonObject {
        val data = hoje.plusDays(o.i("dias").toLong())
        val cli = clientes.find { it.s("codigo") == o.s("cliente") } ?: JsonObject()
        val itens = o.arr("itens")!!.mapIndexed { i, e ->
            val r = e.asJsonArray
            val p = produtos.first { it.s("codigo") == r[0].asString }
            val q = r[1].asDouble
            val desc = if (r.size() > 2) r[2].asDouble else 0.0
            obj("item" to i + 1, "codigo" to p.s("codigo"), "descricao" to p.s("descricao"), "complementar" to p.s("complementar"),
                "quantidade" to q, "unidade" to p.s("unidComercialVenda"), "valorUnitario" to p.d("preco"),
                "desconto" to desc, "valorTotal" to r2(q * p.d("preco") - desc))
        }
        val total = r2(itens.sumOf { it.d("valorTotal") })
        val pags = JsonArray()
        val pedidos = o.arr("pagamentos")!!.map { it.asJsonArray }
        val fixos = pedidos.sumOf { if (it[1].isJsonNull) 0.0 else it[1].asDouble }
        pedidos.forEachIndexed { g, p ->
            val valor = if (p[1].isJsonNull) total - fixos else p[1].asDouble
            val n = p[2].asInt
            val parcela = r2(valor / n)
            for (k in 1..n) pags.add(obj("tipo" to p[0].asString,
                "valor" to if (k == n) r2(valor - parcela * (n - 1)) else parcela,
                "vencimento" to br(data.plusDays(p[3].asLong * (if (p[3].asInt == 0) 0 else k))),
                "parcela" to k, "totalParcelas" to n, "grupoId" to "G${o.s("numero")}-${g + 1}"))
        }
        val base = obj("status" to true, "data" to br(data), "numeroOrcamento" to o.s("numero"),
            "situacaoOrcamento" to o.s("situacao"), "codigoVendedor" to o.s("vendedor"),
            "nomeVendedor" to (vendedores.find { it.s("codigo") == o.s("vendedor") }?.s("nome") ?: ""),
            "clienteCodigo" to cli.s("codigo"), "clienteCnpjCpf" to cli.s("cpfCnpj"),
            "clienteInscricaoEstadual" to cli.s("inscricaoEstadual"), "clienteNome" to cli.s("nome"),
            "clienteTelefone" to cli.s("telefone"), "cep" to cli.s("cep"), "entregaNoLocal" to o.b("entregaNoLocal"),
            "consumidorFinal" to cli.b("consumidorFinal"), "endereco" to cli.s("endereco"),
            "enderecoNumero" to cli.s("enderecoNumero"), "complemento" to cli.s("complemento"), "bairro" to cli.s("bairro"),
            "codigoCidade" to cli.s("codigoCidade"), "nomeCidade" to cli.s("nomeCidade"), "uf" to cli.s("uf"),
            "informacoesAdicionais" to o.s("obs"), "itens" to itens, "pagamentos" to pags,
            "valorTotalProdutos" to total, "valorTotalOrcamento" to total, "codigo" to o.s("numero"))
        return conformar(mOrcamento, base, base)
    }

    // ------------------------------------------------------------------ login and notifications

    private fun logar(d: JsonObject): JsonObject {
        val id = num(d.get("idUsuario"), "0").toInt()
        val u = usuarios.find { it.i("idUsuario") == id }
        val erro = when {
            d.s("cnpjEmpresa").isNotBlank() && digitos(d.s("cnpjEmpresa")) != digitos(CNPJ) -> "Empresa não confere com este servidor"
            u == null -> "Usuário $id não encontrado"
            !u.b("ativo") -> "Usuário inativo"
            u.s("senha") != d.s("password") -> "Senha inválida"
            else -> null
        }
        if (erro != null || u == null) return obj("status" to false, "idUsuario" to null, "nomeUsuario" to null,
            "fotoUsuario" to null, "tipoUsuario" to null, "perfil" to null, "alteraPrecoVenda" to false,
            "alteraPrecoCadastro" to false, "nomeEmpresa" to null, "detalhes" to erro, "dadosEmpresa" to null)
        val dados = conformar(mEmpresa, empresa["dados"].asJsonObject)
        return obj("status" to true, "idUsuario" to id, "nomeUsuario" to u.s("nomeUsuario"),
            "fotoUsuario" to u.get("fotoUsuario"), "tipoUsuario" to u.s("tipoUsuario"), "perfil" to u.s("perfil"),
            "alteraPrecoVenda" to u.b("alteraPrecoVenda"), "alteraPrecoCadastro" to u.b("alteraPrecoCadastro"),
            "nomeEmpresa" to dados.s("fantasia"), "detalhes" to "Login efetuado", "dadosEmpresa" to dados)
    }

    /** Seed notices plus ones derived from the rows: low stock and overdue receivables (as of today). */
    private fun notificacoes(): JsonObject {
        val lista = notas.map { obj("texto" to it.s("texto"), "tipo" to it.s("tipo")) }.toMutableList()
        produtos.filter { it.d("estoqueMin") > 0 && it.d("estoque") < it.d("estoqueMin") }.forEach {
            lista += obj("texto" to "Estoque baixo: ${it.s("descricao")} (${fmt(it.d("estoque"))} de ${fmt(it.d("estoqueMin"))} ${it.s("unidComercialVenda")})",
                "tipo" to "ALERTA")
        }
        val vencidos = recebimentos.filter { it.aberto && it.venc < 0 }
        if (vencidos.isNotEmpty()) lista += obj("texto" to "${vencidos.size} título(s) a receber vencido(s): R$ ${fmt(vencidos.sumOf { it.saldo })}",
            "tipo" to "ALERTA")
        return obj("status" to true, "notificacoes" to lista)
    }

    // ------------------------------------------------------------------ code/name lists, tables

    /** Lists of {codigo Int, <campo> String}: filtro by name/description (contains) or CODIGO (equals), cursor ultimoCodigo. */
    private fun listaCodigo(d: JsonObject, rows: List<JsonObject>, campo: String, chave: String, textual: String): JsonObject {
        val tipo = d.s("tipoPesquisa").uppercase().ifBlank { textual }
        val f = d.s("filtro").trim()
        if (tipo !in setOf("NOME", "DESCRICAO", "CODIGO"))
            return obj("status" to false, "mensagem" to "Tipo de pesquisa inválido: $tipo", chave to emptyList<Any>(), "finalDaLista" to true)
        val sel = rows.filter {
            if (tipo == "CODIGO") f.isEmpty() || it.i("codigo").toString() == f.trimStart('0').ifEmpty { "0" }
            else it.s(campo).contains(f, ignoreCase = true)
        }.sortedBy { it.i("codigo") }
        val ult = num(d.get("ultimoCodigo"), "0").toInt()
        val (pag, fim) = pagina(sel.filter { it.i("codigo") > ult }, d)
        return obj("status" to true, "mensagem" to if (sel.isEmpty()) "Nenhum registro encontrado" else "",
            chave to pag.map { obj("codigo" to it.i("codigo"), campo to it.s(campo)) }, "finalDaLista" to fim)
    }

    /**
     * General tables: rows {codigo, excessao, descricao}; DESCRICAO contains, CODIGO starts with; filtroAdicional
     * SAIDAS keeps the exit codes (CFOP 5/6/7, CST IPI >= 50, CST PIS/COFINS < 50); CLAS_TRIB is narrowed to the
     * CST IBS/CBS given in parametroExtra ("000-descr" -> codes starting with 000). Cursor (ultimoCodigo, ultimoEx).
     */
    private fun tabela(nome: String, d: JsonObject): JsonObject {
        val rows = tabelas.get(nome)?.asJsonArray?.map { it.asJsonArray.map { c -> c.asString } }
            ?: return obj("status" to false, "mensagem" to "Tabela desconhecida: $nome", "finalDaLista" to true, "itens" to emptyList<Any>())
        val f = d.s("filtro").trim()
        val tipo = d.s("tipoPesquisa").uppercase().ifBlank { "DESCRICAO" }
        val saidas = d.s("filtroAdicional").equals("SAIDAS", true)
        val cst = d.s("parametroExtra").substringBefore('-').trim()
        val sel = rows.filter { (cod, _, desc) ->
            (if (tipo == "CODIGO") cod.startsWith(f) else desc.contains(f, true)) &&
                (!saidas || when (nome) {
                    "CFOP" -> cod.first() in "567"
                    "IPI" -> (cod.toIntOrNull() ?: 0) >= 50
                    "PIS", "COFINS" -> (cod.toIntOrNull() ?: 99) < 50
                    else -> true
                }) && (nome != "CLAS_TRIB" || cst.isEmpty() || cod.startsWith(cst))
        }.sortedWith(compareBy({ it[0] }, { it[1] }))
        val uc = d.s("ultimoCodigo")
        val ue = d.s("ultimoEx")
        val resto = if (uc.isEmpty()) sel else sel.filter { it[0] > uc || (it[0] == uc && it[1] > ue) }
        val (pag, fim) = pagina(resto, d)
        return obj("status" to true, "mensagem" to if (sel.isEmpty()) "Nenhum registro encontrado" else "", "finalDaLista" to fim,
            "itens" to pag.map { obj("codigo" to it[0], "excessao" to it[1], "descricao" to it[2]) })
    }

    // ------------------------------------------------------------------ products

    private val porCodigo = compareBy<JsonObject>({ it.s("codigo").toLongOrNull() ?: Long.MAX_VALUE }, { it.s("codigo") })

    /** DESCRICAO contains, CODIGO starts with, BARRAS equals (single page), REFERENCIA contains; codigo order, cursor ultimoCodigo. */
    private fun listaProdutos(d: JsonObject): JsonObject {
        val f = d.s("filtro").trim()
        val tipo = d.s("tipoPesquisa").uppercase().ifBlank { "DESCRICAO" }
        val teste: (JsonObject) -> Boolean = when (tipo) {
            "DESCRICAO", "NOME" -> { p -> p.s("descricao").contains(f, true) }
            "CODIGO" -> { p -> p.s("codigo").startsWith(f) }
            "BARRAS" -> { p -> f.isNotEmpty() && p.s("codebar") == f }
            "REFERENCIA" -> { p -> p.s("referencia").contains(f, true) }
            else -> return obj("status" to false, "finalDaLista" to true, "produtos" to emptyList<Any>(), "detalhes" to "Tipo de pesquisa inválido: $tipo")
        }
        val sel = produtos.filter(teste).sortedWith(porCodigo)
        val ult = d.s("ultimoCodigo")
        val (pag, fim) = if (tipo == "BARRAS") sel to true
            else pagina(if (ult.isEmpty()) sel else sel.filter { porCodigo.compare(it, obj("codigo" to ult)) > 0 }, d)
        return obj("status" to true, "finalDaLista" to fim, "produtos" to pag.map {
            obj("codigo" to it.s("codigo"), "descricao" to it.s("descricao"), "unidade" to it.s("unidComercialVenda"),
                "estoque" to it.d("estoque"), "preco" to it.d("preco"), "referencia" to it.s("referencia"), "barras" to it.s("codebar"))
        })
    }

    private fun descricaoDe(rows: List<JsonObject>, id: Int) = rows.find { it.i("codigo") == id }?.s("descricao") ?: ""

    private fun produtoCompleto(p: JsonObject): JsonObject = conformar(mProduto, p).apply {
        addProperty("descGrupo", descricaoDe(grupos, i("idGrupo")))
        addProperty("descDepartamento", descricaoDe(departamentos, i("idDepartamento")))
        addProperty("descCentroCusto", descricaoDe(centros, i("idCentroCusto")))
    }

    private fun detalheProduto(d: JsonObject): JsonObject {
        val p = produtos.find { it.s("codigo") == d.s("codigo") }
            ?: return conformar(mProduto, null).apply { addProperty("status", false); addProperty("detalhes", "Produto ${d.s("codigo")} não encontrado") }
        return produtoCompleto(p).apply { addProperty("status", true) }
    }

    private fun resposta(ok: Boolean, detalhes: String, codigo: String) = obj("status" to ok, "detalhes" to detalhes, "codigo" to codigo)

    private fun salvarProduto(d: JsonObject): JsonObject {
        val cod = d.s("codigo").trim().ifEmpty { "0" }
        val atual = if (cod == "0") null else produtos.find { it.s("codigo") == cod }
            ?: return resposta(false, "Produto $cod não encontrado", cod)
        val barras = d.s("codebar").trim()
        val dono = produtos.find { barras.isNotEmpty() && it.s("codebar") == barras && it !== atual }
        val erro = when {
            d.s("descricao").isBlank() -> "A descrição do produto é obrigatória"
            num(d.get("preco"), "0") < 0 -> "Preço de venda inválido"
            dono != null -> "Código de barras $barras já cadastrado no produto ${dono.s("codigo")}"
            else -> listOf(Triple("idGrupo", grupos, "Grupo"), Triple("idDepartamento", departamentos, "Departamento"),
                Triple("idCentroCusto", centros, "Centro de custo")).firstNotNullOfOrNull { (k, rows, nome) ->
                val id = num(d.get(k), "0").toInt()
                if (id != 0 && rows.none { it.i("codigo") == id }) "$nome $id não cadastrado" else null
            }
        }
        if (erro != null) return resposta(false, erro, cod)
        val novo = if (atual == null) ((produtos.maxOfOrNull { it.s("codigo").toLongOrNull() ?: 0 } ?: 0) + 1).toString() else cod
        val p = conformar(mProduto, d, atual ?: obj("estoque" to 0.0, "custo" to 0.0)).apply { addProperty("codigo", novo) }
        if (atual == null) produtos += p else produtos[produtos.indexOf(atual)] = p
        return resposta(true, "Produto $novo salvo", novo)
    }

    private fun excluirProduto(d: JsonObject): JsonObject {
        val cod = d.s("codigo")
        val p = produtos.find { it.s("codigo") == cod } ?: return resposta(false, "Produto $cod não encontrado", cod)
        val uso = orcamentos.find { o -> o.s("situacaoOrcamento") == "ABERTO" && o.arr("itens")!!.any { it.asJsonObject.s("codigo") == cod } }
        if (uso != null) return resposta(false, "Produto $cod está no orçamento em aberto ${uso.s("numeroOrcamento")}", cod)
        produtos.remove(p)
        return resposta(true, "Produto $cod excluído", cod)
    }

    // ------------------------------------------------------------------ clients

    private fun detalheCliente(d: JsonObject): JsonObject {
        val c = clientes.find { it.s("codigo") == d.s("codigo").trim() }
            ?: return conformar(mCliente, null).apply { addProperty("status", false); addProperty("detalhes", "Cliente ${d.s("codigo")} não encontrado") }
        return conformar(mCliente, c).apply { addProperty("status", true) }
    }

    private fun salvarCliente(d: JsonObject): JsonObject {
        val cod = d.s("codigo").trim().ifEmpty { "0" }
        val atual = if (cod == "0") null else clientes.find { it.s("codigo") == cod }
            ?: return resposta(false, "Cliente $cod não encontrado", cod)
        val doc = digitos(d.s("cpfCnpj"))
        val dono = clientes.find { doc.isNotEmpty() && digitos(it.s("cpfCnpj")) == doc && it !== atual }
        val erro = when {
            d.s("nome").isBlank() -> "O nome do cliente é obrigatório"
            dono != null -> "CPF/CNPJ já cadastrado para o cliente ${dono.s("codigo")} - ${dono.s("nome")}"
            else -> null
        }
        if (erro != null) return resposta(false, erro, cod)
        val novo = if (atual == null) ((clientes.maxOfOrNull { it.i("codigo") } ?: 0) + 1).toString() else cod
        val c = conformar(mCliente, d, atual).apply { addProperty("codigo", novo) }
        if (atual == null) clientes += c else clientes[clientes.indexOf(atual)] = c
        return resposta(true, "Cliente $novo salvo", novo)
    }

    private fun excluirCliente(d: JsonObject): JsonObject {
        val cod = d.s("codigo").trim()
        val c = clientes.find { it.s("codigo") == cod } ?: return resposta(false, "Cliente $cod não encontrado", cod)
        val abertos = recebimentos.count { it.pessoa.toString() == cod && it.aberto }
        if (abertos > 0) return resposta(false, "Cliente $cod possui $abertos título(s) em aberto e não pode ser excluído", cod)
        clientes.remove(c)
        return resposta(true, "Cliente $cod excluído", cod)
    }

    // ------------------------------------------------------------------ sales

    private fun dataReq(d: JsonObject, chave: String): LocalDate? =
        d.s(chave).let { if (it.isBlank()) hoje else try { LocalDate.parse(it, ISO) } catch (e: Exception) { null } }

    private fun validas() = vendas.filter { !it.cancelada }

    /** The day's sales (sales of day offset 0 relative to the request's data) by payment form. */
    private fun resumoVendas(d: JsonObject): JsonObject {
        val base = dataReq(d, "data") ?: return obj("status" to false, "detalhes" to "Data inválida: ${d.s("data")}")
        val doDia = validas().filter { base.plusDays(it.dias.toLong()) == base }
        val o = obj("status" to true, "TotalVenda" to doDia.sumOf { it.total })
        formas.forEach { (cod, chave) -> o.add(chave, js(doDia.filter { it.forma == cod }.sumOf { it.total })) }
        return o
    }

    /** Base day of the charts: the anoMes month at today's day of month (clipped); reused by GET_DETALHE_DIARIO. */
    @Volatile private var baseGrafico: LocalDate? = null

    private fun mes(s: String): YearMonth? {
        val t = s.filter { it.isDigit() }
        if (t.length != 6) return null
        return try { if (t.substring(0, 2).toInt() > 12) YearMonth.of(t.take(4).toInt(), t.takeLast(2).toInt())
                     else YearMonth.of(t.takeLast(4).toInt(), t.take(2).toInt()) } catch (e: Exception) { null }
    }

    private fun totalEm(base: LocalDate, de: LocalDate, ate: LocalDate) =
        validas().filter { base.plusDays(it.dias.toLong()) in de..ate }.sumOf { it.total }

    /** dadosMensais: the 12 months ending at anoMes, newest first (so the app's auto detail opens anoMes); mesAno "MM/yyyy". */
    private fun vendasAnuais(d: JsonObject): JsonObject {
        val ym = mes(d.s("anoMes").ifBlank { YearMonth.from(hoje).format(AM) })
            ?: return obj("status" to false, "detalhes" to "anoMes inválido: ${d.s("anoMes")}", "dadosMensais" to emptyList<Any>(), "detalheDiario" to emptyList<Any>())
        val base = ym.atDay(minOf(hoje.dayOfMonth, ym.lengthOfMonth()))
        baseGrafico = base
        val meses = (0L..11L).map { ym.minusMonths(it) }.map {
            obj("mesAno" to it.format(MA), "total" to totalEm(base, it.atDay(1), it.atEndOfMonth()))
        }
        return obj("status" to true, "dadosMensais" to meses, "detalheDiario" to emptyList<Any>())
    }

    /** detalheDiario: every day of mesAno (up to the base day in the base month), data "dd/MM/yyyy". */
    private fun detalheDiario(d: JsonObject): JsonObject {
        val ym = mes(d.s("mesAno"))
            ?: return obj("status" to false, "detalhes" to "mesAno inválido: ${d.s("mesAno")}", "dadosMensais" to emptyList<Any>(), "detalheDiario" to emptyList<Any>())
        val base = baseGrafico ?: hoje
        val ultimo = if (ym == YearMonth.from(base)) base.dayOfMonth else ym.lengthOfMonth()
        val dias = (1..ultimo).map { ym.atDay(it) }.map { obj("data" to br(it), "total" to totalEm(base, it, it)) }
        return obj("status" to true, "dadosMensais" to emptyList<Any>(), "detalheDiario" to dias)
    }

    /**
     * Profit for periodo DIA, SEMANA (7 days ending at dataRef), MES (month to dataRef) or ANO (year to dataRef),
     * compared with the same span of the previous period. Sales resolved against dataRef.
     */
    private fun resumoLucro(d: JsonObject): JsonObject {
        val base = dataReq(d, "dataRef") ?: return obj("status" to false, "detalhes" to "Data inválida: ${d.s("dataRef")}")
        val periodo = d.s("periodo").uppercase().ifBlank { "MES" }
        val (de, anterior) = when (periodo) {
            "DIA" -> base to base.minusDays(1)
            "SEMANA" -> base.minusDays(6) to base.minusDays(13)
            "MES" -> base.withDayOfMonth(1) to base.withDayOfMonth(1).minusMonths(1)
            "ANO" -> base.withDayOfYear(1) to base.withDayOfYear(1).minusYears(1)
            else -> return obj("status" to false, "detalhes" to "Período inválido: $periodo (use DIA, SEMANA, MES ou ANO)")
        }
        val ateAnterior = when (periodo) { "MES" -> base.minusMonths(1); "ANO" -> base.minusYears(1); else -> de.minusDays(1) }
        fun doPeriodo(a: LocalDate, b: LocalDate) = validas().filter { base.plusDays(it.dias.toLong()) in a..b }
        fun custo(vs: List<Venda>) = vs.sumOf { v -> v.itens.sumOf { it.qtd * it.custo } }
        val atual = doPeriodo(de, base)
        val previo = doPeriodo(anterior, ateAnterior)
        val fat = atual.sumOf { it.total }
        val cus = custo(atual)
        val lucro = fat - cus
        val lucroAnt = previo.sumOf { it.total } - custo(previo)
        val variacao = if (Math.abs(lucroAnt) < 0.005) (if (Math.abs(lucro) < 0.005) 0.0 else 100.0) else (lucro - lucroAnt) / Math.abs(lucroAnt) * 100
        val pontos = if (periodo == "ANO") (1..base.monthValue).map { m ->
            val ym = YearMonth.of(base.year, m)
            val vs = doPeriodo(ym.atDay(1), minOf(ym.atEndOfMonth(), base))
            obj("rotulo" to ym.format(MA), "faturamento" to vs.sumOf { it.total }, "custo" to custo(vs))
        } else generateSequence(de) { it.plusDays(1) }.takeWhile { it <= base }.map { dia ->
            val vs = doPeriodo(dia, dia)
            obj("rotulo" to dia.format(DM), "faturamento" to vs.sumOf { it.total }, "custo" to custo(vs))
        }.toList()
        val ranking = atual.flatMap { it.itens }.groupBy { it.codigo }.map { (_, its) ->
            val f = its.sumOf { it.valor }
            val l = f - its.sumOf { it.qtd * it.custo }
            Triple(its.first().nome, if (f > 0) l / f * 100 else 0.0, l)
        }.sortedByDescending { it.third }.take(10).mapIndexed { i, (nome, margem, l) ->
            obj("posicao" to i + 1, "nome" to nome, "margemPercentual" to margem, "lucroValor" to l)
        }
        return obj("status" to true, "lucroLiquido" to lucro, "percentualVariacao" to variacao, "faturamentoBruto" to fat,
            "custoMercadorias" to cus, "pontosGrafico" to pontos, "rankingProdutos" to ranking)
    }

    // ------------------------------------------------------------------ receivables / payables

    /** Summary relative to the request's data (titles' day offsets are relative to it). */
    private fun resumoTitulos(d: JsonObject, rows: List<Titulo>, campoPagoDia: String): JsonObject {
        val abertos = rows.filter { it.aberto }
        fun soma(f: (Titulo) -> Boolean) = abertos.filter(f).sumOf { it.saldo }
        return obj("status" to (dataReq(d, "data") != null),
            "totalPrevistoDia" to rows.filter { it.venc == 0 }.sumOf { it.devido },
            campoPagoDia to rows.filter { it.pag == 0 }.sumOf { it.pago },
            "totalPendenteDia" to soma { it.venc == 0 }, "totalVencido" to soma { it.venc < 0 },
            "totalFuturo" to soma { it.venc > 0 }, "previsao7Dias" to soma { it.venc in 1..7 },
            "previsao14Dias" to soma { it.venc in 8..14 }, "previsao21Dias" to soma { it.venc in 15..21 },
            "previsao28Dias" to soma { it.venc in 22..28 }, "previsaoRestante" to soma { it.venc > 28 },
            "totalAberto" to soma { true })
    }

    /**
     * tipo (case and punctuation ignored, optional "total" prefix, so the summary's field names work too):
     * VENCIDOS | HOJE (due that day, open or paid) | PENDENTES (open, due that day) | RECEBIDOS / PAGOS (paid that
     * day) | FUTUROS | PREVISAO7DIAS, PREVISAO14DIAS, PREVISAO21DIAS, PREVISAO28DIAS (1-7, 8-14, 15-21, 22-28 days
     * ahead) | PREVISAORESTANTE (29+) | ABERTOS, TODOS and anything else: all open titles.
     */
    private fun doTipo(tipo: String): (Titulo) -> Boolean {
        val k = tipo.uppercase().filter { it.isLetterOrDigit() }.removePrefix("TOTAL")
        val n = k.filter { it.isDigit() }.toIntOrNull()
        return when {
            k.startsWith("VENCID") || k.startsWith("ATRASAD") -> { t -> t.aberto && t.venc < 0 }
            k in setOf("HOJE", "DIA", "PREVISTODIA", "PREVISTOS") -> { t -> t.venc == 0 }
            k.startsWith("PENDENTE") -> { t -> t.aberto && t.venc == 0 }
            k.startsWith("RECEBID") || k.startsWith("PAGO") -> { t -> t.pag == 0 }
            k.startsWith("FUTURO") || k == "AVENCER" -> { t -> t.aberto && t.venc > 0 }
            n != null && n in setOf(7, 14, 21, 28) -> { t -> t.aberto && t.venc in (n - 6)..n }
            k.contains("RESTANTE") -> { t -> t.aberto && t.venc > 28 }
            else -> { t -> t.aberto }
        }
    }

    private fun detalheTitulos(d: JsonObject, rows: List<Titulo>, pagar: Boolean): JsonObject {
        val base = dataReq(d, "data") ?: return obj("status" to false, "itens" to emptyList<Any>(), "temMais" to false)
        val ordem = compareBy<Titulo>({ it.titulo }, { it.parcela }, { if (pagar) it.pessoa else 0 })
        val sel = rows.filter(doTipo(d.s("tipo"))).sortedWith(ordem)
        val lt = d.s("lastTitulo")
        val cursor = Titulo(lt, d.s("lastParcela"), num(d.get("lastIdFornecedor"), "0").toInt(), "", 0, 0, null, 0.0, 0.0, 0.0, 0.0)
        val (pag, fim) = pagina(if (lt.isEmpty()) sel else sel.filter { ordem.compare(it, cursor) > 0 }, d)
        fun dia(n: Int?) = n?.let { base.plusDays(it.toLong()).format(ISO) } ?: ""
        return obj("status" to true, "temMais" to !fim, "itens" to pag.map { t ->
            val atraso = maxOf(0, if (t.aberto) -t.venc else (t.pag ?: t.venc) - t.venc)
            val o = obj("titulo" to t.titulo, "parcela" to t.parcela)
            if (pagar) { o.addProperty("idFornecedor", t.pessoa); o.addProperty("fornecedor", t.fornecedor) }
            listOf("emissao" to dia(t.emissao), "vencimento" to dia(t.venc), "pagamento" to dia(t.pag),
                "valorBruto" to t.bruto, "acrescimo" to t.acr, "desconto" to t.desc, "valorPago" to t.pago, "saldo" to t.saldo,
                "diasAtraso" to atraso).forEach { (k, v) -> o.add(k, js(v)) }
            if (!pagar) o.addProperty("cliente", clientes.find { it.i("codigo") == t.pessoa }?.s("nome") ?: "CLIENTE ${t.pessoa}")
            o
        })
    }

    // ------------------------------------------------------------------ cash registers

    /** Newest first (numeroCaixa descending), cursor ultimo = last numeroCaixa; dates yyyyMMdd, times HHmm. */
    private fun listaCaixas(d: JsonObject): JsonObject {
        val ult = d.s("ultimo").toIntOrNull()
        val sel = caixas.sortedByDescending { it.numero.toInt() }.filter { ult == null || it.numero.toInt() < ult }
        val (pag, fim) = pagina(sel, d)
        return obj("status" to true, "finalDaLista" to fim, "caixas" to pag.map { c ->
            obj("numeroCaixa" to c.numero, "numeroECF" to c.ecf, "dataAbertura" to c.abertura.format(ISO),
                "horaAbertura" to c.horaAbertura, "status" to if (c.fechamento == null) "ABERTO" else "FECHADO",
                "operador" to c.operador, "dataFechamento" to c.fechamento?.format(ISO),
                "horaFechamento" to c.horaFechamento.ifEmpty { null })
        })
    }

    /**
     * Per payment form: venda = the register's sales in that form; totalSistema = venda + suprimento + recebimentos
     * - pagamentos - sangria - devolucao (troco shown only); informado/diferenca only once the register is closed.
     */
    private fun detalheCaixa(d: JsonObject): JsonObject {
        val c = caixas.find { it.numero == d.s("numeroCaixa").trim() }
            ?: return obj("status" to false, "detalhes" to "Caixa ${d.s("numeroCaixa")} não encontrado", "detalhe" to detalheVazio())
        val doCaixa = vendas.filter { it.caixa == c.numero }
        val ok = doCaixa.filter { !it.cancelada }
        val canc = doCaixa.filter { it.cancelada }
        val fechado = c.fechamento != null
        val linhas = formas.mapNotNull { (cod, _, descricao) ->
            val m = c.mov.get(cod)?.asJsonObject ?: JsonObject()
            val venda = ok.filter { it.forma == cod }.sumOf { it.total }
            if (venda == 0.0 && m.size() == 0) return@mapNotNull null
            val sistema = venda + m.d("suprimento") + m.d("recebimentos") - m.d("pagamentos") - m.d("sangria") - m.d("devolucao")
            val informado = if (fechado) m.d("informado") else 0.0
            listOf(descricao, m.d("troco"), venda, m.d("suprimento"), m.d("recebimentos"), m.d("pagamentos"), m.d("sangria"),
                m.d("devolucao"), sistema, informado, if (fechado) informado - sistema else 0.0)
        }
        val nomes = listOf("descricao", "troco", "venda", "suprimento", "recebimentos", "pagamentos", "sangria", "devolucao",
            "totalSistema", "informado", "diferenca")
        val itensCanc = doCaixa.flatMap { it.cancelados }
        val total = ok.sumOf { it.total }
        val detalhe = obj("numeroCaixa" to c.numero, "operador" to c.operador, "numeroECF" to c.ecf,
            "dataAbertura" to c.abertura.format(ISO), "horaAbertura" to c.horaAbertura,
            "dataFechamento" to (c.fechamento?.format(ISO) ?: ""), "horaFechamento" to c.horaFechamento,
            "vendasEfetivas" to ok.size, "ticketMedio" to if (ok.isEmpty()) 0.0 else total / ok.size,
            "vendasCanceladas" to canc.size, "valorVendasCanceladas" to canc.sumOf { it.total },
            "itensCancelados" to itensCanc.size, "valorItensCancelados" to itensCanc.sumOf { it.valor },
            "totalDescontos" to ok.sumOf { it.desc }, "totalAcrescimos" to ok.sumOf { it.acr },
            "formasPagamento" to linhas.map { l -> JsonObject().apply { nomes.forEachIndexed { i, n -> add(n, js(l[i])) } } },
            "totalGeralInformado" to linhas.sumOf { it[9] as Double }, "totalGeralSistema" to linhas.sumOf { it[8] as Double },
            "totalGeralDiferenca" to linhas.sumOf { it[10] as Double })
        return obj("status" to true, "detalhe" to detalhe)
    }

    private fun detalheVazio() = obj("numeroCaixa" to "", "operador" to "", "numeroECF" to "", "dataAbertura" to "",
        "horaAbertura" to "", "dataFechamento" to "", "horaFechamento" to "", "vendasEfetivas" to 0, "ticketMedio" to 0.0,
        "vendasCanceladas" to 0, "valorVendasCanceladas" to 0.0, "itensCancelados" to 0, "valorItensCancelados" to 0.0,
        "totalDescontos" to 0.0, "totalAcrescimos" to 0.0, "formasPagamento" to emptyList<Any>(),
        "totalGeralInformado" to 0.0, "totalGeralSistema" to 0.0, "totalGeralDiferenca" to 0.0)

    // ------------------------------------------------------------------ quotes

    private fun dataBr(s: String): LocalDate? = try { LocalDate.parse(s.trim(), BR) } catch (e: Exception) { null }

    /** Filters data_inicio..data_final (dd/MM/yyyy, blank = open), situacao (TODOS = all), cliente (code or name part); numero descending. */
    private fun listaOrcamentos(d: JsonObject): JsonObject {
        val ini = d.s("data_inicio")
        val fim = d.s("data_final")
        val di = if (ini.isBlank()) LocalDate.MIN else dataBr(ini)
        val df = if (fim.isBlank()) LocalDate.MAX else dataBr(fim)
        if (di == null || df == null) return obj("status" to false, "orcamentos" to emptyList<Any>(), "finalDaLista" to true,
            "detalhes" to "Data inválida: ${if (di == null) ini else fim}")
        val sit = d.s("situacao").trim().uppercase().ifBlank { "TODOS" }
        val cli = d.s("cliente").trim()
        val ult = d.s("ultimoNumero").toLongOrNull()
        val sel = orcamentos.filter { o ->
            val data = dataBr(o.s("data")) ?: hoje
            data in di..df && (sit == "TODOS" || o.s("situacaoOrcamento").equals(sit, true)) &&
                (cli.isEmpty() || o.s("clienteCodigo") == cli || o.s("clienteNome").contains(cli, true))
        }.sortedByDescending { it.s("numeroOrcamento").toLong() }
        val (pag, final) = pagina(sel.filter { ult == null || it.s("numeroOrcamento").toLong() < ult }, d)
        return obj("status" to true, "finalDaLista" to final, "orcamentos" to pag.map {
            obj("codigo" to it.s("codigo"), "numero" to it.s("numeroOrcamento"), "data" to it.s("data"),
                "cliente" to it.s("clienteNome"), "total" to it.d("valorTotalOrcamento"), "situacao" to it.s("situacaoOrcamento"))
        })
    }

    private fun detalheOrcamento(d: JsonObject): JsonObject {
        val num = d.s("numero").ifBlank { d.s("numeroOrcamento") }.trim()
        val data = listOf(BR, DMA).firstNotNullOfOrNull { f -> try { LocalDate.parse(d.s("data").trim(), f) } catch (e: Exception) { null } }
        val o = orcamentos.find { it.s("numeroOrcamento") == num && (data == null || dataBr(it.s("data")) == data) }
            ?: return conformar(mOrcamento, obj("status" to false)).apply { addProperty("detalhes", "Orçamento $num não encontrado") }
        return o.deepCopy()
    }

    /**
     * numeroOrcamento "0" (or blank) = new, numbered max + 1. Refused: no items, an item with an unknown product or
     * quantity <= 0, an unknown number, a quote that is no longer ABERTO or GERADO. Totals are recomputed from the items.
     */
    private fun salvarOrcamento(d: JsonObject): JsonObject {
        val num = d.s("numeroOrcamento").trim().ifEmpty { "0" }
        fun falha(msg: String) = obj("status" to false, "detalhes" to msg)
        val atual = if (num == "0") null else orcamentos.find { it.s("numeroOrcamento") == num } ?: return falha("Orçamento $num não encontrado")
        if (atual != null && atual.s("situacaoOrcamento") !in setOf("ABERTO", "GERADO"))
            return falha("Orçamento $num está ${atual.s("situacaoOrcamento")} e não pode ser alterado")
        val itens = d.arr("itens")?.map { conformar(mItem, it.asJsonObject) } ?: emptyList()
        if (itens.isEmpty()) return falha("O orçamento não possui itens")
        itens.forEachIndexed { i, item ->
            if (produtos.none { p -> p.s("codigo") == item.s("codigo") }) return falha("Item ${i + 1}: produto ${item.s("codigo")} não cadastrado")
            if (item.d("quantidade") <= 0) return falha("Item ${i + 1}: quantidade inválida")
            item.addProperty("item", i + 1)
            if (item.d("valorTotal") == 0.0) item.addProperty("valorTotal", r2(item.d("quantidade") * item.d("valorUnitario") - item.d("desconto")))
        }
        val novo = atual?.s("numeroOrcamento") ?: ((orcamentos.maxOfOrNull { it.s("numeroOrcamento").toLong() } ?: 1000) + 1).toString()
        val total = r2(itens.sumOf { it.d("valorTotal") })
        val o = conformar(mOrcamento, d, atual)
        o.add("itens", js(itens))
        o.add("pagamentos", js(d.arr("pagamentos")?.map { conformar(mPagto, it.asJsonObject) } ?: emptyList<Any>()))
        val vend = vendedores.find { it.s("codigo") == o.s("codigoVendedor") }
        if (o.s("nomeVendedor").isBlank() && vend != null) o.addProperty("nomeVendedor", vend.s("nome"))
        listOf("status" to true, "numeroOrcamento" to novo, "codigo" to novo,
            "data" to br(dataBr(o.s("data")) ?: hoje), "situacaoOrcamento" to o.s("situacaoOrcamento").ifBlank { "ABERTO" },
            "valorTotalProdutos" to total, "valorTotalOrcamento" to total).forEach { (k, v) -> o.add(k, js(v)) }
        if (atual == null) orcamentos += o else orcamentos[orcamentos.indexOf(atual)] = o
        return obj("status" to true, "detalhes" to "Orçamento $novo salvo", "numeroOrcamento" to novo)
    }

    // ------------------------------------------------------------------ helpers

    /** Page of quantidade (default 50) rows; second = finalDaLista. */
    private fun <T> pagina(rows: List<T>, d: JsonObject): Pair<List<T>, Boolean> {
        val n = num(d.get("quantidade"), "50").toInt().let { if (it > 0) it else 50 }
        return rows.take(n) to (rows.size <= n)
    }

    private fun js(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Double -> JsonPrimitive(r2(v))
        is Number -> JsonPrimitive(v)
        is Iterable<*> -> JsonArray().apply { v.forEach { add(js(it)) } }
        else -> JsonPrimitive(v.toString())
    }

    private fun obj(vararg p: Pair<String, Any?>) = JsonObject().apply { p.forEach { (k, v) -> add(k, js(v)) } }

    private fun JsonObject.s(k: String): String = get(k)?.takeUnless { it.isJsonNull }?.let { str(it) } ?: ""
    private fun JsonObject.d(k: String): Double = num(get(k), "0")
    private fun JsonObject.i(k: String): Int = num(get(k), "0").toInt()
    private fun JsonObject.b(k: String): Boolean = get(k)?.takeUnless { it.isJsonNull }?.let { bool(it) } ?: false
    private fun JsonObject.arr(k: String): JsonArray? = get(k)?.takeIf { it.isJsonArray }?.asJsonArray
    private fun JsonObject.lista(k: String): List<JsonObject> = arr(k)?.map { it.asJsonObject } ?: emptyList()

    private fun str(e: JsonElement): String = if (e.isJsonPrimitive) e.asString else e.toString()
    private fun num(e: JsonElement?, padrao: String): Double {
        if (e == null || e.isJsonNull || !e.isJsonPrimitive) return padrao.toDoubleOrNull() ?: 0.0
        val p = e.asJsonPrimitive
        return when {
            p.isNumber -> p.asDouble
            p.isBoolean -> if (p.asBoolean) 1.0 else 0.0
            else -> p.asString.trim().replace(',', '.').toDoubleOrNull() ?: 0.0
        }
    }
    private fun bool(e: JsonElement): Boolean {
        val p = e.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return false
        return if (p.isBoolean) p.asBoolean else if (p.isNumber) p.asDouble != 0.0
        else p.asString.trim().uppercase() in setOf("TRUE", "S", "SIM", "1")
    }
}

private val ISO = DateTimeFormatter.BASIC_ISO_DATE
private val BR = DateTimeFormatter.ofPattern("dd/MM/yyyy")
private val MA = DateTimeFormatter.ofPattern("MM/yyyy")
private val AM = DateTimeFormatter.ofPattern("yyyyMM")
private val DM = DateTimeFormatter.ofPattern("dd/MM")
private val DMA = DateTimeFormatter.ofPattern("ddMMyyyy")
private fun br(d: LocalDate): String = d.format(BR)
private fun r2(x: Double): Double = Math.round(x * 100) / 100.0
private fun digitos(s: String) = s.filter { it.isDigit() }
private fun fmt(x: Double): String = if (x % 1.0 == 0.0) x.toLong().toString() else String.format(Locale.forLanguageTag("pt-BR"), "%.2f", x)
