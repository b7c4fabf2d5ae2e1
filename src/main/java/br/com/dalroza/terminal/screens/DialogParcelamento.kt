/*
 * Shows a dialog that splits an amount into dated installments of one payment type and returns
 * them through onConfirmar. All inputs live in local Compose state: the amount text, the day
 * count, the due date, the installment count, and the list of generated installments. The day
 * count and the due date keep each other in step. Typing days sets the date from today, and
 * picking a date in the calendar sets the days. Pressing Calcular Parcelas rebuilds the list from
 * the current inputs. Confirmar stays disabled until that list has entries, and later edits to the
 * inputs leave it as it is until the next calculation.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.models.PagamentoOrcamento
import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.toMoedaDouble
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID

/**
 * tipo is shown in the title and copied into every installment, and valorRestante only seeds the
 * amount field. onConfirmar receives the state list parcelasGeradas itself.
 */
@Composable
fun DialogParcelamento(
    tipo: String,
    valorRestante: Double,
    onDismiss: () -> Unit,
    onConfirmar: (List<PagamentoOrcamento>) -> Unit
) {
    // The same pattern formats the on-screen dates and the vencimento strings stored in each
    // PagamentoOrcamento.
    val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    // The day count and the first due date are both measured from this date.
    val hoje = LocalDate.now()

    // ====== estados ======
    var valor by remember {
        // The cursor is placed at the end of the text so typed digits append. The remember has no
        // key, so a later change to valorRestante does not reset the field.
        val inicial = valorRestante.formatarMoeda(2)
        mutableStateOf(
            TextFieldValue(
                inicial,
                TextRange(inicial.length)
            )
        )
    }

    // This is re-derived from the field text on every recomposition, and Calcular Parcelas reads
    // whatever value it holds at the moment of the click.
    val valorMoeda = valor.text.toMoedaDouble(2)

    // This starts at 1. The minus button keeps it from dropping below 1, and the plus button sets
    // no upper limit.
    var parcelas by remember { mutableStateOf(1) }
    // This text and vencimento start consistent, with "30" matching today plus 30 days, and each
    // later edit updates both.
    var diasText by remember { mutableStateOf("30") }
    var vencimento by remember { mutableStateOf(hoje.plusDays(30)) }
    // Besides opening the calendar, this flag gates the block below that copies the picked date
    // into vencimento.
    var showPicker by remember { mutableStateOf(false) }

    // The picker keeps each day as its UTC midnight, whatever the device's time zone.
    val dateState = rememberDatePickerState(
        initialSelectedDateMillis = vencimento
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
            .toEpochMilli()
    )

    // Calcular Parcelas clears and refills this list. It drives the preview rows and enables
    // Confirmar.
    val parcelasGeradas = remember { mutableStateListOf<PagamentoOrcamento>() }

    // aplica a data escolhida no calendário
    if (showPicker) {
        // The picker's millis are turned back into a date in UTC, as they were given.
        val selectedDate: LocalDate? = dateState.selectedDateMillis?.let {
            // For example, the millis of 2024-03-25T00:00Z give back 25/03 whatever the device's
            // zone is.
            Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
        }
        // Only a date different from the current due date is applied. Opening the calendar
        // preselects vencimento, so this check keeps the picker from closing at once. Tapping a
        // new day applies it and closes the picker in the same pass.
        if (selectedDate != null && selectedDate != vencimento) {
            vencimento = selectedDate
            // If today is 10/03 and 25/03 is picked, the field shows "15". A date before today
            // gives a negative count.
            diasText = ChronoUnit.DAYS.between(hoje, selectedDate).toString()
            showPicker = false
        }
    }

    // Dismissing by tapping outside and pressing Cancelar both call onDismiss. Only Confirmar
    // hands over the list.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirmar(parcelasGeradas) },
                enabled = parcelasGeradas.isNotEmpty()
            ) { Text("Confirmar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = {
            Text(
                "Parcelamento - $tipo",
                style = MaterialTheme.typography.titleLarge.copy(
                    fontSize = 18.sp
                ),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {

                // Linha Valor + Data de hoje
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each keystroke is parsed and re-formatted as currency, and the cursor is
                    // forced to the end. Editing in the middle of the text therefore does not keep
                    // the caret position.
                    OutlinedTextField(
                        value = valor,
                        onValueChange = { new ->
                            // reformata o texto digitado como moeda
                            val formatado = new.text.toMoedaDouble(2).formatarMoeda(2)
                            valor = TextFieldValue(formatado, TextRange(formatado.length))
                        },
                        label = { Text("Valor a Pagar") },
                        prefix = { Text("R$ ") },
                        textStyle = LocalTextStyle.current.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        modifier = Modifier.weight(1f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // This field is display only and shows the reference date for the day count.
                    OutlinedTextField(
                        value = hoje.format(formatter),
                        onValueChange = {},
                        label = { Text("Data de Hoje") },
                        modifier = Modifier.weight(1f),
                        enabled = false,
                        readOnly = true,
                        singleLine = true
                    )
                }

                // Linha Dias + Vencimento
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The raw text is kept as typed. Empty or non-numeric input counts as 0 days,
                    // so the due date becomes today. "45" gives today plus 45 days, and "-5" gives
                    // a date five days back.
                    OutlinedTextField(
                        value = diasText,
                        onValueChange = {
                            diasText = it
                            val dias = it.toLongOrNull() ?: 0L
                            vencimento = hoje.plusDays(dias)
                        },
                        label = { Text("Quantidade de Dias") },
                        modifier = Modifier.weight(0.7f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // This field cannot be typed into. It changes only through the day count or
                    // the calendar.
                    OutlinedTextField(
                        value = vencimento.format(formatter),
                        onValueChange = {},
                        label = { Text("Vencimento") },
                        modifier = Modifier.weight(1.6f),
                        readOnly = true,
                        trailingIcon = {
                            // The picker opens on the current due date, which the day count may
                            // have changed since.
                            IconButton(onClick = {
                                dateState.selectedDateMillis = vencimento.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                                showPicker = true
                            }) {
                                Icon(
                                    Icons.Default.CalendarMonth,
                                    contentDescription = "Selecionar data"
                                )
                            }
                        },
                        singleLine = true
                    )
                }

                // Parcelas
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This label sits above the minus, count and plus controls for the installment
                    // count.
                    Text("Quantidade de parcelas", style = MaterialTheme.typography.labelMedium)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The guard keeps the count at 1 or more, so the division below never
                        // divides by zero.
                        OutlinedIconButton(
                            onClick = { if (parcelas > 1) parcelas -= 1 }
                        ) { Icon(Icons.Default.Remove, contentDescription = "Diminuir parcela")
                        }
                        Text(parcelas.toString(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                        // Each press adds one installment with no cap.
                        OutlinedIconButton(onClick = { parcelas += 1 }) {
                            Icon(Icons.Default.Add, contentDescription = "Aumentar parcela")
                        }
                    }
                }

                // Botão calcular
                OutlinedButton(
                    onClick = {
                        parcelasGeradas.clear()
                        val idPagamentoUnico = UUID.randomUUID().toString()

                        // Calcula valor de cada parcela (com BigDecimal para precisão monetária)
                        val totalDecimal = BigDecimal.valueOf(valorMoeda)
                            .setScale(2, RoundingMode.HALF_UP)

                        val qtd = BigDecimal.valueOf(parcelas.toLong())
                        val porParcelaDecimal = totalDecimal.divide(qtd, 2, RoundingMode.DOWN)

                        // Diferença (quando não divide exatamente)
                        val diff = totalDecimal.subtract(porParcelaDecimal.multiply(qtd))

                        for (i in 1..parcelas) {
                            // The first installment falls on vencimento, and each later one is
                            // offset from that same base by i-1 months rather than from the
                            // previous installment. With a base of 31/01, the second lands on the
                            // last day of February and the third returns to 31/03.
                            val dataParcela = if (i == 1) {
                                vencimento
                            } else {
                                vencimento.plusMonths((i - 1).toLong())
                            }

                            // The division rounds down, so diff is what the equal shares leave
                            // over. For 100.00 in 3 installments, each share is 33.33 and diff is
                            // 0.01. The first installment gets 33.34, so the installments sum to
                            // the total.
                            val valorParcela = if (i == 1) {
                                // 1ª parcela recebe o resto da divisão
                                porParcelaDecimal.add(diff).toDouble()
                            } else {
                                // Every installment after the first gets the rounded-down share
                                // unchanged.
                                porParcelaDecimal.toDouble()
                            }

                            // Every installment from one calculation shares the same grupoId.
                            // Each press of Calcular Parcelas draws a new id.
                            parcelasGeradas.add(
                                PagamentoOrcamento(
                                    tipo = tipo,
                                    valor = valorParcela,
                                    vencimento = dataParcela.format(formatter),
                                    parcela = i,
                                    totalParcelas = parcelas,
                                    grupoId = idPagamentoUnico
                                )
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Calcular Parcelas") }

                // Lista de parcelas
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(
                        1.dp,
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )
                ) {
                    // The list has a fixed 220dp height and scrolls once the rows exceed it.
                    LazyColumn(contentPadding = PaddingValues(8.dp)) {
                        // The rows are keyed by position, and each calculation replaces the entire
                        // list.
                        items(parcelasGeradas) { parcela ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // This prints the installment's position, as in "2/3".
                                Text(
                                    text = "${parcela.parcela}/${parcela.totalParcelas}",
                                    fontWeight = FontWeight.Bold
                                )
                                // The due date is already a formatted string from the calculation,
                                // so it is shown as stored.
                                Text(
                                    text = parcela.vencimento,
                                    modifier = Modifier.weight(1f),
                                    textAlign = TextAlign.Center
                                )
                                // The pt-BR locale uses a dot for thousands and a comma for
                                // decimals, so 1234.5 shows as "R$ 1.234,50".
                                Text(
                                    text = String.format(Locale("pt", "BR"), "R$ %,.2f", parcela.valor),
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            // A divider is drawn after every row, including the last one.
                            Divider()
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        modifier = Modifier.fillMaxWidth(0.96f)
    )

    // ===== DatePickerDialog padrão M3 =====
    if (showPicker) {
        // OK and Cancelar only close the calendar. A newly tapped date has already been applied by
        // the block near the top, so Cancelar does not undo it.
        DatePickerDialog(
            onDismissRequest = { showPicker = false },
            confirmButton = {
                TextButton(onClick = { showPicker = false }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showPicker = false }) { Text("Cancelar") }
            }
        ) {
            // This DatePicker shares dateState with the sync block. The calendar icon writes the
            // current due date into it before the picker opens.
            DatePicker(state = dateState)
        }
    }
}
