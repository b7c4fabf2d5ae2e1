package br.com.dalroza.terminal

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/**
 * The start command (scripts/start.sh): runs MainActivity under Robolectric with the stand-in
 * server running and the server setting pointing at it, and prints the screen it reaches. With
 * -Dapp.empresa=CNPJ:TOKEN that company is stored first (as CONFIG would store it), so the app
 * connects and authenticates and shows LOGIN; without it the store is empty and CONFIG shows.
 * Not a test: surefire only runs it when named with -Dtest=AppStart.
 */
class AppStart : TerminalTestBase() {

    @Test
    fun iniciar() {
        val empresa = System.getProperty("app.empresa", "")
        if (empresa.isNotEmpty()) {
            val (cnpj, token) = empresa.split(":", limit = 2)
            guardarEmpresa(cnpj, token)
        }
        abrirApp()
        esperarTexto(if (empresa.isEmpty()) "GERENCIAR ACESSOS" else "ENTRAR")
        println(compose.onRoot().printToString())
        val segundos = System.getProperty("app.segundos", "0").toLong()
        if (segundos > 0) Thread.sleep(segundos * 1000)
    }
}
