/*
 * ViewModel holding one Compose-observable sales summary for the screen.
 */
package br.com.dalroza.terminal.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.models.VendasResumoResponse

class VendasViewModel : ViewModel() {
    /**
     * Starts null; reassigning it makes Compose recompose every reader.
     */
    var resumoVendasDetalhado by mutableStateOf<VendasResumoResponse?>(null)
}
