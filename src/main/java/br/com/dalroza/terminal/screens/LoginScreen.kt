/*
 * Draws the terminal's login screen and turns what the operator enters into a login request. Local
 * state holds the typed operator, the password, the validation error, the company dialog flag and
 * the biometric switch. The company comes from prefs and the operator can come from
 * userDePassagem. Both the password button and the biometric paths pass their action to
 * mainVm.registrarAcaoLogin and then run it at once. While mainVm.aguardandoPdvOnline is true,
 * every input and action is disabled and a countdown from mainVm.segundosRestantesPdv is shown.
 * InputCardLayout draws the read-only company and operator cards, each with a "Trocar" button.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.R
import br.com.dalroza.terminal.models.LoginPayload
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.ui.viewmodels.BiometricViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

/**
 * A non-null userDePassagem replaces the operator text field with a card and allows the biometric
 * path. erroLogin is an error from outside the screen and is shown only when the local validation
 * error is empty. Login itself happens in the callbacks: this composable only builds the envelope
 * and decides which callback to call.
 */
@Composable
fun LoginScreen(
    mainVm: MainVm, erroLogin: String,
    estaConectado: Boolean, isBiometriaHabilitadaNoHardware: Boolean,
    temaEscuroAtivo: Boolean, onLoginClick: (RequestEnvelope<LoginPayload>) -> Unit,
    onReconectar: () -> Unit, onBiometricClick: () -> Unit, onIrParaConfig: () -> Unit,
    onTrocarEmpresa: (String) -> Unit, onResetarUsuario: () -> Unit, prefs: PrefsHelper,
    userDePassagem: UsuarioPersistido?, biometricVM: BiometricViewModel
) {
    // ESTADOS INTERNOS DA TELA
    var empresaSelecionada by remember { mutableStateOf(prefs.getEmpresaSelecionada()) }
    // Controls whether the company dialog is shown. It is set only from the company card's
    // "Trocar" button and cleared on dismiss, on "Fechar" or after a company is picked.
    var mostrarDialogo by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // Holds raw text, which is parsed with toIntOrNull only when ENTRAR is pressed. It is ignored
    // whenever userDePassagem is non-null.
    var operador by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    // A local validation message. Any edit to the operator or password field clears it. It takes
    // precedence over erroLogin when both are set.
    var erro by remember { mutableStateOf("") }
    // Has two roles. For a user without biometrics it asks the server to register biometrics with
    // the next password login. For a user with biometriaAtiva it decides, through usarBiometria,
    // whether the fingerprint button or the password form is shown.
    var desejaRegistrarBiometriaManual by remember { mutableStateOf(false) }

    // SINCRONIZAÇÃO COM O USUÁRIO PERSISTIDO
    LaunchedEffect(userDePassagem?.idUsuario, empresaSelecionada?.cnpj) {
        // Runs again only when the user id or the selected CNPJ changes. For example, switching
        // companies resets the switch to the user's biometriaAtiva, and a null user sets it to
        // false. A change to biometriaAtiva alone, with the same id and CNPJ, does not reset it.
        desejaRegistrarBiometriaManual = userDePassagem?.biometriaAtiva ?: false
    }

    // The flag and the hardware value are plain captured values, so they are remember keys.
    // Without them the derived state would keep reading stale copies.
    val usarBiometria by remember(userDePassagem, desejaRegistrarBiometriaManual, isBiometriaHabilitadaNoHardware) {
        derivedStateOf {
            // All four conditions must hold. With working hardware and a user whose biometriaAtiva
            // is true, turning the switch off makes this false, so the password field and the
            // ENTRAR button come back.
            isBiometriaHabilitadaNoHardware && userDePassagem != null && userDePassagem.biometriaAtiva && desejaRegistrarBiometriaManual
        }
    }

    // LOGICA DE ABERTURA AUTOMÁTICA
    LaunchedEffect(estaConectado, userDePassagem) {
        // Prompts for biometrics once, on entry, when the connection comes up or when the user
        // changes. The hardware flag is read when the effect runs but is not a key. The switch
        // state is not checked, so the prompt appears even if the switch was turned off earlier.
        if (estaConectado && isBiometriaHabilitadaNoHardware && userDePassagem != null && userDePassagem.biometriaAtiva && !mainVm.aguardandoPdvOnline) {
            // The same action goes to mainVm first and then runs now. The same pair of calls is
            // used by the ENTRAR button and the fingerprint circle.
            mainVm.registrarAcaoLogin { onBiometricClick() }
            onBiometricClick()
        }
    }

    // PALETA DE CORES LOCAL (Apenas para esta tela)
    val fundo = Color(if (temaEscuroAtivo) 0xFF121212 else 0xFFF8F9FA)
    // The colors are recomputed on every recomposition from temaEscuroAtivo. The accent green is
    // the same in both themes.
    val corCard = if (temaEscuroAtivo) Color(0xFF1E1E1E) else Color.White
    val corAcento = Color(0xFF27AE60)
    val corTexto = if (temaEscuroAtivo) Color.White else Color(0xFF212121)

    // CONFIG VISUAL DOS INPUTS
    val colors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = corTexto, unfocusedTextColor = corTexto,
        cursorColor = corAcento,
        focusedBorderColor = corAcento, unfocusedBorderColor = Color.Gray.copy(alpha = 0.5f),
        focusedLabelColor = corAcento
    )

    // Horizontal padding of the main column, so the cards, fields and buttons all share the same
    // side margin.
    val MARGIN = 28.dp

    // --- DIALOG DE TROCA DE EMPRESA ---
    if (mostrarDialogo) {
        // Lists every company from prefs. Picking one is blocked while the screen waits for the
        // PDV.
        AlertDialog(
            onDismissRequest = { mostrarDialogo = false },
            confirmButton = { TextButton(onClick = { mostrarDialogo = false }) { Text("Fechar") } },
            title = { Text("Selecionar empresa") },
            text = {
                Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                    // The list is read from prefs on every recomposition of the dialog, so it
                    // reflects whatever prefs holds at that moment.
                    prefs.getListaEmpresas().forEach { config ->
                        Row(
                            Modifier.fillMaxWidth().clickable(enabled = !mainVm.aguardandoPdvOnline) {
                                // onTrocarEmpresa must run before prefs is read again. The card
                                // then shows whatever that callback stored, and keeps the old
                                // company if prefs was not changed. The new CNPJ also re-runs the
                                // effect that resets the biometric switch, and clearing senha
                                // forces the password to be typed again.
                                onTrocarEmpresa(config.cnpj)
                                empresaSelecionada = prefs.getEmpresaSelecionada()
                                mostrarDialogo = false
                                senha = ""
                            }.padding(horizontal = 8.dp, vertical = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The current company is marked by comparing CNPJ strings.
                            Icon(Icons.Default.Business, null, tint = if (config.cnpj == empresaSelecionada?.cnpj) corAcento else Color.Gray)
                            Spacer(Modifier.width(12.dp))
                            Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                                Text(config.nomeEmpresa, color = corTexto )
                                Text("CNPJ: ${config.cnpj}", color = Color.Gray, fontSize = 11.sp)
                            }
                        }
                        HorizontalDivider(color = Color.LightGray.copy(alpha = 0.3f))
                    }
                }
            },
            containerColor = corCard
        )
    }

    // --- LAYOUT PRINCIPAL ---
    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
                horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
            ) {
                // Settings are locked while waiting for the PDV, as are all other controls on this
                // screen.
                IconButton(onClick = onIrParaConfig, enabled = !mainVm.aguardandoPdvOnline) {
                    Icon(Icons.Default.Settings, contentDescription = null, tint = corTexto.copy(alpha = 0.7f))
                }
            }
        },
        containerColor = fundo
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = MARGIN).verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The logo drawable is chosen by theme: the dark logo for the dark theme and the white
            // logo otherwise.
            Image(
                painter = painterResource(id = if (temaEscuroAtivo) R.drawable.logo_dark_t else R.drawable.logo_white_t),
                contentDescription = "Logo", modifier = Modifier.height(120.dp).padding(top = 10.dp)
            )
            Spacer(modifier = Modifier.height(30.dp))

            // 1. CARD EMPRESA
            empresaSelecionada?.let { config ->
                InputCardLayout(
                    "Acessando por:", config.nomeEmpresa, "CNPJ: ${config.cnpj}",
                    { if (!mainVm.aguardandoPdvOnline) mostrarDialogo = true }, corCard, corAcento, corTexto, isEmpresa = true
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // 2. CARD OPERADOR (OU INPUT TEXTO)
            if (userDePassagem != null) {
                // Shows the remembered user. An empty name falls back to the id, for example "ID:
                // 42". "Trocar" asks the caller to forget the user, which brings back the operator
                // text field.
                InputCardLayout(
                    "Operador:",
                    userDePassagem.nome.ifEmpty { "ID: ${userDePassagem.idUsuario}" },
                    "Sessão Ativa",
                    { if (!mainVm.aguardandoPdvOnline) onResetarUsuario() },
                    corCard, corAcento, corTexto, false
                )
            } else {
                // The numeric keyboard only affects input. Pasted or non-digit text still reaches
                // operador and parses as 0 at login, which gives "Informe o operador.".
                OutlinedTextField(
                    value = operador, onValueChange = { operador = it; erro = "" },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !mainVm.aguardandoPdvOnline,
                    label = { Text("Operador") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    leadingIcon = { Icon(Icons.Default.PersonOutline, null, tint = corAcento) },
                    shape = RoundedCornerShape(16.dp), colors = colors
                )
            }

            // 3. INPUT SENHA (OCULTO SE A BIOMETRIA ESTIVER EM USO)
            if (!usarBiometria) {
                Spacer(Modifier.height(12.dp))
                // Hidden while usarBiometria is true, but senha keeps its value in state and is
                // reused if the form reappears.
                OutlinedTextField(
                    value = senha, onValueChange = { senha = it; erro = "" },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !mainVm.aguardandoPdvOnline,
                    label = { Text("Senha") },
                    leadingIcon = { Icon(Icons.Default.LockOpen, null, tint = corAcento) },
                    visualTransformation = PasswordVisualTransformation(),
                    shape = RoundedCornerShape(16.dp), colors = colors
                )
            }

            // Shows one message only. For example, erro "" with erroLogin "Senha inválida" shows
            // "Senha inválida", and any local erro hides erroLogin.
            if (erro.isNotEmpty() || erroLogin.isNotEmpty()) {
                Text(text = erro.ifEmpty { erroLogin }, color = Color.Red, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }

            // 4. CARD BIOMETRIA CONDICIONAL
            if (isBiometriaHabilitadaNoHardware) {
                Spacer(Modifier.height(16.dp))
                // Shown whenever the hardware supports biometrics, even when no user is
                // remembered. In that case it only sets the registration flag sent with the next
                // password login.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = corAcento.copy(alpha = 0.05f)
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Fingerprint, null, modifier = Modifier.size(20.dp), tint = corAcento)
                            Spacer(Modifier.width(8.dp))
                            // The label depends only on the user's stored flag, not on the switch
                            // position.
                            Text(
                                if (userDePassagem?.biometriaAtiva == true) "Biometria Ativa" else "Registrar biometria no acesso",
                                color = corTexto, fontSize = 14.sp
                            )
                        }
                        // Turning the switch off for a user whose biometriaAtiva is true also
                        // calls desativarBiometria. For any other user the change stays local, and
                        // turning it on only flips the flag.
                        Switch(
                            checked = desejaRegistrarBiometriaManual,
                            onCheckedChange = { ativo ->
                                desejaRegistrarBiometriaManual = ativo
                                if (!ativo && userDePassagem?.biometriaAtiva == true) {
                                    biometricVM.desativarBiometria()
                                }
                            },
                            enabled = !mainVm.aguardandoPdvOnline,
                            colors = SwitchDefaults.colors(checkedTrackColor = corAcento)
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))

            // 5. BOTÃO AÇÃO (OCULTO SE BIOMETRIA ESTIVER ATIVA)
            if (!usarBiometria) {
                // Cor do botão conforme o estado da conexão
                val corBotao = when {
                    // Checked in this order: waiting (orange) wins over disconnected (red), and
                    // otherwise the accent color is used.
                    mainVm.aguardandoPdvOnline -> Color(0xFFF39C12)
                    !estaConectado -> Color.Red
                    else -> corAcento
                }
                // The button is always enabled. The onClick guard ignores clicks while waiting, so
                // the countdown stays visible without the disabled look.
                Button(
                    onClick = {
                        if (!mainVm.aguardandoPdvOnline) {
                            if (!estaConectado) onReconectar()
                            else {
                                // The remembered user's id wins over the typed text. Input of
                                // "abc" or "" gives 0 and the operator error, so id 0 can never be
                                // sent.
                                val idUsuario = if (userDePassagem != null) userDePassagem.idUsuario else operador.toIntOrNull() ?: 0
                                if (idUsuario == 0) erro = "Informe o operador."
                                else if (senha.isEmpty()) erro = "Senha obrigatória."
                                else {
                                    // The last payload argument asks for biometric registration
                                    // only when the user does not already have it. A new operator
                                    // with the switch on sends true, and a user with
                                    // biometriaAtiva always sends false.
                                    val env = RequestEnvelope(idUsuario, "LOGAR", "PDVEXEC000", 0, "TRM-APP",
                                        LoginPayload(idUsuario, senha, userDePassagem?.nome ?: "", "PDV-01", empresaSelecionada?.cnpj ?: "", if (userDePassagem?.biometriaAtiva != true) desejaRegistrarBiometriaManual else false))
                                    // The action is handed to mainVm before it runs, matching the
                                    // biometric paths. It is captured with this exact envelope, so
                                    // later edits to the fields do not change it.
                                    mainVm.registrarAcaoLogin { onLoginClick(env) }
                                    onLoginClick(env)
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(58.dp), enabled = true,
                    shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = corBotao)
                ) {
                    // While waiting, the button shows a spinner and the seconds left from mainVm
                    // instead of ENTRAR or RECONECTAR SERVIDOR.
                    if (mainVm.aguardandoPdvOnline) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp); Spacer(Modifier.width(10.dp))
                            Text("CONECTANDO AO PDV (${mainVm.segundosRestantesPdv}s)...", fontWeight = FontWeight.Bold)
                        }
                    } else Text(if (estaConectado) "ENTRAR" else "RECONECTAR SERVIDOR", fontWeight = FontWeight.Bold)
                }
            }

            // 6. BOTÃO BIOMETRIA (MANUAL/REFORÇO)
            if (usarBiometria) {
                Spacer(Modifier.height(20.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    // Manual fingerprint trigger, shown only while usarBiometria is true. The gray
                    // colors and the disabled click follow the same wait flag as the rest of the
                    // screen.
                    Box(
                        modifier = Modifier.size(80.dp).clip(CircleShape)
                            .background(if (mainVm.aguardandoPdvOnline) Color.Gray.copy(alpha = 0.2f) else corAcento.copy(alpha = 0.1f))
                            .border(1.dp, if (mainVm.aguardandoPdvOnline) Color.Gray else corAcento, CircleShape)
                            .clickable(enabled = !mainVm.aguardandoPdvOnline) {
                                mainVm.registrarAcaoLogin { onBiometricClick() }
                                onBiometricClick()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner replaces the fingerprint icon while waiting, and the caption
                        // below shows the same countdown.
                        if (mainVm.aguardandoPdvOnline) CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Color.Gray)
                        else Icon(Icons.Default.Fingerprint, null, modifier = Modifier.size(40.dp), tint = corAcento)
                    }
                    Text(if (mainVm.aguardandoPdvOnline) "Aguardando PDV (${mainVm.segundosRestantesPdv}s)..." else "Toque para entrar", modifier = Modifier.padding(top = 8.dp), color = if (mainVm.aguardandoPdvOnline) Color.Gray else corAcento, fontSize = 12.sp)
                    Text(text = "Biometria ativa", modifier = Modifier.padding(top = 4.dp), color = Color.Gray, fontSize = 10.sp)
                }
            }

            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Draws a caption above a card of fixed 68dp height, with an icon, a bold main line and a small
 * second line. Only the "Trocar" button reacts to taps, and it calls onTrocar without checks, so
 * callers must guard it themselves.
 */
@Composable
fun InputCardLayout(titulo: String, principal: String, secundario: String, onTrocar: () -> Unit, cardColor: Color, accentColor: Color, textColor: Color, isEmpresa: Boolean) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(titulo, color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp, bottom = 4.dp))
        Surface(modifier = Modifier.fillMaxWidth().height(68.dp), shape = RoundedCornerShape(16.dp), color = cardColor, border = BorderStroke(1.dp, Color.LightGray.copy(alpha = 0.3f))) {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(36.dp).background(accentColor.copy(alpha = 0.1f), CircleShape), contentAlignment = Alignment.Center) {
                    // isEmpresa only chooses the icon: a building for the company, a person for
                    // the operator.
                    Icon(if (isEmpresa) Icons.Default.Business else Icons.Default.Person, null, modifier = Modifier.size(20.dp), tint = accentColor)
                }
                Column(modifier = Modifier.padding(start = 12.dp).weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Limited to one line, so a long company or operator name cannot grow past the
                    // card's fixed height.
                    Text(principal, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(secundario, color = Color.Gray, fontSize = 11.sp)
                }
                TextButton(onClick = onTrocar) { Text("Trocar", color = accentColor, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold) }
            }
        }
    }
}
