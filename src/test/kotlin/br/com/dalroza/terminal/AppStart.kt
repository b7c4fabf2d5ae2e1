package br.com.dalroza.terminal

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test
import standin.StandInServer

/**
 * The start command (scripts/start.sh): runs MainActivity under Robolectric with the stand-in
 * server running and the server setting pointing at it, the stand-in's company stored, and prints
 * each screen it reaches. Not a test: surefire only runs it when named with -Dtest=AppStart.
 */
class AppStart : TerminalTestBase() {

    @Test
    fun iniciar() {
        println("Stand-in server: ${server.javaClass.simpleName} (CNPJ ${StandInServer.CNPJ}, token ${StandInServer.TOKEN})")
        guardarEmpresa()
        abrirApp()
        esperarTexto("ENTRAR")
        println(compose.onRoot(useUnmergedTree = false).printToString())
        val segundos = System.getProperty("app.segundos", "0").toLong()
        if (segundos > 0) Thread.sleep(segundos * 1000)
    }
}
