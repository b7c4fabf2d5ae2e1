package br.com.dalroza.terminal.ui.navigation

/**
 * Each value equals its constant's name. The client routes use these strings as literals ("MENU",
 * "CLIENTES", "EDITAR_CLIENTE", "SEARCH_GENERICO"), so changing a value here means changing those
 * literals too.
 */
object NavRoutes {
    // --- TELAS DE FLUXO PRINCIPAL ---
    const val CONECTANDO = "CONECTANDO"
    const val RECONEXAO = "RECONEXAO"
    const val LOGIN = "LOGIN"
    const val MENU = "MENU"
    const val CONFIG = "CONFIG"

    // --- TELAS DE CONFIGURAÇÃO ---
    const val SETUP_BIOMETRIA = "SETUP_BIOMETRIA"

    // --- TELAS DE BUSCA E SCANNER ---
    const val SEARCH_GENERICO = "SEARCH_GENERICO"
    const val SEARCH_GRUPO = "SEARCH_GRUPO"
    const val SEARCH_DEPARTAMENTO = "SEARCH_DEPARTAMENTO"
    const val SEARCH_CLIENTE_REDUZIDO = "SEARCH_CLIENTE_REDUZIDO"
    const val SEARCH_VENDEDOR_REDUZIDO = "SEARCH_VENDEDOR_REDUZIDO"
    const val SEARCH_CENTRO_CUSTO = "SEARCH_CENTRO_CUSTO"
    const val SCAN_BARCODE = "SCAN_BARCODE"

    // --- TELAS DE PRODUTOS ---
    const val PRODUTOS = "PRODUTOS"
    const val EDITAR_PRODUTO = "EDITAR_PRODUTO"
    const val SELECAO_PRODUTOS = "SELECAO_PRODUTOS"

    // --- TELAS DE ORÇAMENTOS ---
    const val ORCAMENTOS_LIST = "ORCAMENTOS_LIST"
    const val EDITAR_ORCAMENTO = "EDITAR_ORCAMENTO"

    // --- TELAS DE CAIXA (FINANCEIRO) ---
    const val LISTA_CAIXAS = "LISTA_CAIXAS"
    const val DETALHE_CAIXA = "DETALHE_CAIXA"

    // --- TELAS DE RECEBIMENTOS ---
    const val RECEBIMENTOS_RESUMO = "RECEBIMENTOS_RESUMO"
    const val RECEBIMENTOS_DETALHE = "RECEBIMENTOS_DETALHE"

    // --- TELAS DE PAGAMENTOS ---
    const val PAGAMENTOS_RESUMO = "PAGAMENTOS_RESUMO"
    const val PAGAMENTOS_DETALHE = "PAGAMENTOS_DETALHE"

    // --- TELAS DE VENDAS ---
    const val VENDAS_DETALHE = "VENDAS_DETALHE"

    // --- TELAS DE RELATÓRIOS DE LUCRO ---
    const val LUCRO_DETALHES = "LUCRO_DETALHES"
    const val LUCRO_CUSTO = "LUCRO_CUSTO"

    // --- TELA DE GRÁFICOS ---
    const val GRAFICOS = "GRAFICOS"

    // --- TELAS DE CLIENTES ---
    const val CLIENTES = "CLIENTES"
    /**
     * This value is also stored as the return screen before client editing opens a search or
     * another screen, so it must keep matching that literal.
     */
    const val EDITAR_CLIENTE = "EDITAR_CLIENTE"
}
