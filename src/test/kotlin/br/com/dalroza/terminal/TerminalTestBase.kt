package br.com.dalroza.terminal

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.EmpresaConfig
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * Every job test starts here: the stand-in server runs on this machine, the server setting points
 * at it, the store starts empty and MainActivity is launched by the test itself.
 */
@RunWith(RobolectricTestRunner::class)
abstract class TerminalTestBase {

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: StandInServer
    var cenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs: PrefsHelper get() = PrefsHelper(context)

    @Before
    fun iniciarServidor() {
        server = StandInServer()
        SocketRepository.servidorUrl = server.start()
        context.getSharedPreferences("rps_prefs", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @After
    fun pararServidor() {
        cenario?.close()
        SocketRepository.fechar()
        server.shutdown()
    }

    fun guardarEmpresa(cnpj: String = StandInServer.CNPJ, token: String = StandInServer.TOKEN, temaEscuro: Boolean = false) {
        prefs.adicionarOuAtualizarEmpresa(EmpresaConfig(cnpj, token, "Empresa Teste", true, temaEscuro))
    }

    private var autenticacoesAoAbrir = 0

    fun abrirApp(): ActivityScenario<MainActivity> {
        autenticacoesAoAbrir = server.autenticacoes.get()
        return ActivityScenario.launch(MainActivity::class.java).also { cenario = it }
    }

    /**
     * LOGIN shows as soon as the socket opens, and the app drops what it sends before AUTH_OK; a
     * user takes longer to type than that. Waits until the stand-in has accepted this app's AUTH
     * and the app's socket thread has had time to read the reply.
     */
    fun esperarAutenticacao() {
        compose.waitUntil(15_000) { server.autenticacoes.get() > autenticacoesAoAbrir }
        Thread.sleep(300)
    }

    /** Waits, idling the main looper, until a node with this text exists. */
    fun esperarTexto(texto: String, substring: Boolean = false, segundos: Long = 15) {
        compose.waitUntil(TimeUnit.SECONDS.toMillis(segundos)) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(texto, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Opens the app with the stand-in's company stored and logs in by password up to the menu. */
    fun entrar(usuario: Int = StandInServer.USUARIO, senha: String = StandInServer.SENHA) {
        guardarEmpresa()
        abrirApp()
        esperarTexto("ENTRAR")
        esperarAutenticacao()
        compose.onNodeWithText("Operador").performTextInput(usuario.toString())
        compose.onNodeWithText("Senha").performTextInput(senha)
        compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
    }

    /**
     * From the menu, opens the area whose tile shows this label. The tile's click action is run
     * directly: the menu's replies still arriving may move the tiles under a simulated touch.
     */
    fun abrirArea(rotulo: String) {
        compose.onNodeWithText(rotulo).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
    }
}
