/*
 * Stores the configured companies as a single JSON array under one SharedPreferences key. Each
 * user session is stored as its own JSON string under a key built from the company's cnpj and the
 * user id. Every list change reads the whole array, modifies it and writes it back. The selected
 * company, either the one flagged selecionada or else the first, drives getCnpj, getToken and
 * isTemaEscuro. Saving a user also records that user as the selected company's last user, which is
 * how getUsuarioLogadoAtual finds it later.
 */
package br.com.dalroza.terminal

import android.content.Context
import android.content.SharedPreferences
import br.com.dalroza.terminal.models.EmpresaConfig
import br.com.dalroza.terminal.models.UsuarioPersistido
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PrefsHelper(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("rps_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getListaEmpresas(): List<EmpresaConfig> {
        val json = prefs.getString("lista_empresas", null) ?: return emptyList()
        val type = object : TypeToken<List<EmpresaConfig>>() {}.type
        return try {
            // A missing key, malformed JSON and a null parse result all yield an empty list, so
            // callers never see an exception from a corrupt entry.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun atualizarDadosEmpresa(empresa: EmpresaConfig) {
        val listaAtual = getListaEmpresas()
        // Replaces only the entry with a matching cnpj; when none matches, the list is saved
        // unchanged and nothing is added.
        val novaLista = listaAtual.map { if (it.cnpj == empresa.cnpj) empresa else it }
        salvarLista(novaLista)
    }

    private fun salvarLista(lista: List<EmpresaConfig>) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getListaEmpresas already sees the new list.
        prefs.edit().putString("lista_empresas", gson.toJson(lista)).apply()
    }

    fun getEmpresaSelecionada(): EmpresaConfig? {
        val lista = getListaEmpresas()
        // Returns null only when the list is empty; a list in which no company is flagged still
        // yields its first entry.
        return lista.find { it.selecionada } ?: lista.firstOrNull()
    }

    fun setEmpresaAtiva(cnpj: String) {
        val lista = getListaEmpresas()
        // Exactly one entry ends up flagged when cnpj exists. An unknown cnpj clears every flag,
        // and selection then falls back to the first entry.
        val novaLista = lista.map { it.copy(selecionada = (it.cnpj == cnpj)) }
        salvarLista(novaLista)
    }

    fun adicionarOuAtualizarEmpresa(nova: EmpresaConfig) {
        val listaAtual = getListaEmpresas().toMutableList()
        val index = listaAtual.indexOfFirst { it.cnpj == nova.cnpj }

        if (index != -1) {
            val antigo = listaAtual[index]
            // Only ultimoUsuarioLogadoId is carried over from the stored entry; every other field,
            // selecionada included, comes from nova.
            val atualizada = nova.copy(ultimoUsuarioLogadoId = antigo.ultimoUsuarioLogadoId)
            listaAtual[index] = atualizada
        } else {
            val isPrimeira = listaAtual.isEmpty()
            // The first company ever added is selected automatically.
            val aSerInserida = if (isPrimeira) nova.copy(selecionada = true) else nova
            listaAtual.add(aSerInserida)
        }
        salvarLista(listaAtual)
    }

    fun excluirEmpresa(cnpj: String) {
        // Removing the selected company leaves none flagged, so the first remaining entry becomes
        // the selected one by fallback.
        val novaLista = getListaEmpresas().filter { it.cnpj != cnpj }
        salvarLista(novaLista)
    }

    fun salvarUsuarioLogado(usuario: UsuarioPersistido) {
        val json = gson.toJson(usuario)
        // The key combines cnpj and id, so the same user id under two companies is stored as two
        // separate sessions.
        prefs.edit().putString("user_session_${usuario.cnpjVinculado}_${usuario.idUsuario}", json).apply()
        
        val empresaAtiva = getEmpresaSelecionada()
        // For example, saving a user of company B while company A is selected stores the session
        // but leaves A's last-user id unchanged.
        if (empresaAtiva?.cnpj == usuario.cnpjVinculado) {
            atualizarDadosEmpresa(empresaAtiva.copy(ultimoUsuarioLogadoId = usuario.idUsuario))
        }
    }

    fun getUsuarioLogado(cnpjAtivo: String, idUsuario: Int): UsuarioPersistido? {
        // An empty cnpj returns null without reading preferences.
        if (cnpjAtivo.isEmpty()) return null
        val json = prefs.getString("user_session_${cnpjAtivo}_${idUsuario}", null) ?: return null
        return try {
            gson.fromJson(json, UsuarioPersistido::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun getUsuarioLogadoAtual(): UsuarioPersistido? {
        val empresaAtiva = getEmpresaSelecionada() ?: return null
        // Null when the selected company has no recorded last user.
        val idAtivo = empresaAtiva.ultimoUsuarioLogadoId ?: return null
        return getUsuarioLogado(empresaAtiva.cnpj, idAtivo)
    }

    fun getUltimoUsuarioLogadoNaEmpresa(cnpjAtivo: String): UsuarioPersistido? {
        val lista = getListaEmpresas()
        // Unlike getUsuarioLogadoAtual, this looks up the given company whether or not it is the
        // selected one.
        val empresaAlvo = lista.find { it.cnpj == cnpjAtivo } ?: return null
        val idSalvo = empresaAlvo.ultimoUsuarioLogadoId ?: return null
        return getUsuarioLogado(cnpjAtivo, idSalvo)
    }

    fun setBiometriaUsuario(cnpj: String, idUsuario: Int, ativa: Boolean) {
        val usuario = getUsuarioLogado(cnpj, idUsuario) ?: return
        // Saves through salvarUsuarioLogado, so it also marks the user as the selected company's
        // last user when the cnpj matches.
        salvarUsuarioLogado(usuario.copy(biometriaAtiva = ativa))
    }

    fun esquecerUsuario(cnpj: String, idUsuario: Int) {
        prefs.edit().remove("user_session_${cnpj}_${idUsuario}").apply()
        val emp = getEmpresaSelecionada()
        // Only the selected company's last-user id is cleared, and only when the user is one of
        // its own; other companies keep theirs.
        if (emp?.cnpj == cnpj && emp.ultimoUsuarioLogadoId == idUsuario) {
            atualizarDadosEmpresa(emp.copy(ultimoUsuarioLogadoId = null))
        }
    }

    /**
     * With no companies configured, these return "", "" and false.
     */
    fun getCnpj(): String = getEmpresaSelecionada()?.cnpj ?: ""
    fun getToken(): String = getEmpresaSelecionada()?.token ?: ""
    fun isTemaEscuro(): Boolean = getEmpresaSelecionada()?.temaEscuro ?: false
    fun temConfiguracao(): Boolean = getListaEmpresas().isNotEmpty()
}
