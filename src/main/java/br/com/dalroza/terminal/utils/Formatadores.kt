/*
 * Converts between raw values and Brazilian display text: money as Double to and from grouped
 * strings, epoch millis to yyyyMMdd, and digit strings to dd/MM/yyyy dates and HH:mm times. The
 * functions share no state.
 */
package br.com.dalroza.terminal.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.pow

/**
 * Formata padrão Brasileiro: 1.500,00
 */
fun Double.formatarMoeda(casas: Int = 2): String {
    // The separators are set explicitly so the output reads 1.500,00 whatever the device's default
    // locale is.
    val symbols = DecimalFormatSymbols(Locale("pt", "BR")).apply {
        decimalSeparator = ','
        groupingSeparator = '.'
    }

    val pattern = buildString {
        append("#,##0") // Parte inteira
        if (casas > 0) {
            append(".")
            append("0".repeat(casas)) // Parte decimal
        }
    }

    val df = DecimalFormat(pattern, symbols)
    return df.format(this)
}

/**
 * Converte string formatada ("100,00") para Double (100.00) para cálculos.
 */
fun String.toMoedaDouble(decimais: Int = 2): Double {
    // Remove tudo que não é dígito
    val limpo = this.filter { it.isDigit() }
    // Every non-digit is dropped, so "1.500,00" becomes 150000 and then 1500.0 with two decimals.
    if (limpo.isEmpty()) return 0.0

    // Divide pela potência de 10 baseada nas casas decimais (ex: 100.00 -> 10000 / 100)
    val divisor = 10.0.pow(decimais)
    return limpo.toDouble() / divisor
}

fun Long?.toDataSql(): String {
    if (this == null) return ""
    val date = java.util.Date(this)
    val formatter = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
    // UTC keeps the calendar day from shifting with the device's offset.
    formatter.timeZone = java.util.TimeZone.getTimeZone("UTC")
    return formatter.format(date)
}

fun String.formatarDataBr(): String {
    val limpo = this.filter { it.isDigit() }
    // The digits are read as yyyyMMdd; any other length returns the input unchanged.
    if (limpo.length != 8) return this

    val ano = limpo.substring(0, 4)
    val mes = limpo.substring(4, 6)
    val dia = limpo.substring(6, 8)

    return "$dia/$mes/$ano"
}

fun String.formatarHoraBr(): String {
    val limpo = this.filter { it.isDigit() }
    // "0930" becomes "09:30"; any other length returns the input unchanged.
    if (limpo.length != 4) return this

    val hr = limpo.substring(0, 2)
    val min = limpo.substring(2, 4)

    return "$hr:$min"
}
