package br.com.dalroza.terminal.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataUtils {
    /**
     * Uses the device's default time zone, unlike toDataSql, which formats in UTC.
     */
    private val formatoServidor = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private val formatoBR = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Retorna a data de hoje formatada para o servidor (yyyyMMdd)
     */
    fun getHojeParaServidor(): String = formatoServidor.format(Date())

    /**
     * Retorna a data de hoje formatada para o usuário (dd/MM/yyyy)
     */
    fun getHojeParaExibicao(): String = formatoBR.format(Date())

    fun formatarParaServidor(date: Date): String = formatoServidor.format(date)
}
