/*
 * Captures a new fiscal record for an entity or edits an existing one, depending on whether a
 * cedulaId is passed. In edit mode a LaunchedEffect fetches the record on the IO dispatcher and
 * copies it into the screen's per-field state, showing a spinner until it finishes; in create mode
 * the form starts empty. Every recomposition re-runs the live validators, and their combined
 * result enables the save button. Submitting turns blank fields into nulls in a
 * CedulaFiscalRequest and calls create or update on IO, reporting the outcome with toasts and
 * calling onSaved only on success. Private composables draw the section titles, styled text fields
 * and a read-only SatChoice dropdown, and parseApiError turns an error body into a readable
 * message.
 */
package art.abior.android.ui.entities

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.CedulaFiscalRequest
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.theme.Abior
import art.abior.android.util.CodigoPostalMxValidator
import art.abior.android.util.CurpValidator
import art.abior.android.util.RegimenFiscalCatalog
import art.abior.android.util.RfcValidator
import art.abior.android.util.SatChoice
import art.abior.android.util.UsoCfdiCatalog
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor de cédula fiscal full-screen: secciones agrupadas, scroll
 * y footer abajo.
 *
 * Validaciones:
 *  - RFC obligatorio + formato
 *  - Razón social obligatoria
 *  - CP de 5 dígitos
 *  - CURP formato si comercial (persona física)
 *
 * Sin cedulaId se crea una cédula nueva; con cedulaId se edita la existente.
 */
@Composable
fun CedulaFiscalEditorScreen(
    entidadId: String,
    entidadTipo: String,
    cedulaId: String? = null, // null = create, id = edit
    modifier: Modifier = Modifier,
    onLogoClick: () -> Unit = {},
    onBack: () -> Unit = {},
    onSaved: () -> Unit = {},
) {
    // isEditing is derived from cedulaId and drives the initial loading flag, whether the effect
    // fetches, which endpoint the save calls, and the title and toast wording.
    val isEditing = cedulaId != null
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // ─── State ───
    var isLoading by remember(cedulaId) { mutableStateOf(isEditing) }
    // isSaving disables both footer buttons while a request is in flight; the submit coroutine
    // clears it on the response path and on the exception path.
    var isSaving by remember { mutableStateOf(false) }

    // Datos básicos
    var rfc by remember { mutableStateOf("") }
    // The field states start as empty strings and only a successful fetch fills them; an empty
    // string means "not set" and becomes null on submit.
    var razonSocial by remember { mutableStateOf("") }
    var regimenFiscal by remember { mutableStateOf("") }

    // Domicilio fiscal
    var codigoPostal by remember { mutableStateOf("") }
    var calle by remember { mutableStateOf("") }
    var numeroExterior by remember { mutableStateOf("") }
    var numeroInterior by remember { mutableStateOf("") }
    var colonia by remember { mutableStateOf("") }
    var municipio by remember { mutableStateOf("") }
    var estado by remember { mutableStateOf("") }

    // Contacto
    var correoFacturacion by remember { mutableStateOf("") }
    var telefono by remember { mutableStateOf("") }

    // CFDI defaults
    var usoCfdiDefault by remember { mutableStateOf("") }

    // Persona Física extras
    var curp by remember { mutableStateOf("") }

    // Only the exact string "comercial" shows the CURP section, validates CURP and sends it; any
    // other entidadTipo always sends curp as null.
    val esComercial = entidadTipo == "comercial"

    // ─── Cargar datos si es edición ───
    LaunchedEffect(cedulaId) {
        // The second null check lets `cedulaId` be passed to `fetchCedulaFiscal` as a non-null value;
        // `isEditing` alone already implies it.
        if (isEditing && cedulaId != null) {
            // The fetch runs on IO, and withContext resumes in the effect's own context, so the
            // state assignments below run off the IO thread.
            try {
                val response = withContext(Dispatchers.IO) { fetchCedulaFiscal(cedulaId) }
                if (response.isSuccessful) {
                    // A successful response with a null body leaves the form empty and shows no
                    // message.
                    val c = response.body()
                    if (c != null) {
                        // rfc and razonSocial are copied as they are, while each nullable field
                        // falls back to "" because the form state holds only non-null strings.
                        rfc = c.rfc
                        razonSocial = c.razonSocial
                        regimenFiscal = c.regimenFiscal ?: ""
                        codigoPostal = c.codigoPostal ?: ""
                        calle = c.calle ?: ""
                        numeroExterior = c.numeroExterior ?: ""
                        numeroInterior = c.numeroInterior ?: ""
                        colonia = c.colonia ?: ""
                        municipio = c.municipio ?: ""
                        estado = c.estado ?: ""
                        correoFacturacion = c.correoFacturacion ?: ""
                        telefono = c.telefono ?: ""
                        usoCfdiDefault = c.usoCfdiDefault ?: ""
                        curp = c.curp ?: ""
                    }
                } else {
                    // On an HTTP error the form stays empty but still becomes editable, because
                    // isLoading is cleared after this branch.
                    Toast.makeText(
                        context,
                        "No se pudo cargar la cedula (HTTP ${response.code()})",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            } catch (e: Exception) {
                // A thrown exception, such as a network failure, is shown as a long toast with its
                // message.
                Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
            }
            // isLoading is cleared after success, an HTTP error or an exception, so the spinner is
            // always replaced by the form.
            isLoading = false
        } else {
            // In create mode isLoading already started as false from isEditing, so this only
            // confirms it.
            isLoading = false
        }
    }

    // ─── Validación en vivo ───
    val rfcError = if (rfc.isNotBlank()) RfcValidator.validate(rfc) else null
    // The validators run only on non-blank input, so a blank RFC shows no format message; canSave
    // still rejects it. A blank postal code counts as valid.
    val cpError = if (codigoPostal.isNotBlank()) CodigoPostalMxValidator.validate(codigoPostal) else null
    // For non-comercial entities curpError is always null, so a leftover curp value can never
    // block saving.
    val curpError = if (esComercial && curp.isNotBlank()) CurpValidator.validate(curp) else null
    // A null error from a validator counts as valid. Example: a valid RFC with a blank razonSocial
    // gives false, which disables Save and makes onSubmit show a toast.
    val canSave = !isSaving &&
        rfc.isNotBlank() &&
        rfcError == null &&
        razonSocial.isNotBlank() &&
        cpError == null &&
        curpError == null

    // The regimen list is rebuilt only when entidadTipo changes.
    val regimenChoices = remember(entidadTipo) {
        RegimenFiscalCatalog.forEntidadTipo(entidadTipo)
    }
    // The full uso CFDI catalog is kept for the life of the composable, whatever the entity type.
    val usoCfdiChoices = remember { UsoCfdiCatalog.ALL }

    // onSubmit repeats the canSave check that also disables the button, and shows a toast instead
    // of saving when the fields are not valid.
    val onSubmit: () -> Unit = {
        if (!canSave) {
            Toast.makeText(context, "Revisa los campos marcados", Toast.LENGTH_SHORT).show()
        } else {
            // isSaving is set before the coroutine starts, so the next recomposition disables Save
            // and a second tap cannot send a duplicate request.
            isSaving = true
            scope.launch {
                try {
                    // Only rfc, which is trimmed and uppercased, and razonSocial, which is
                    // trimmed, are cleaned up; every other field is sent as typed, with blank
                    // values such as "  " sent as null.
                    val request = CedulaFiscalRequest(
                        rfc = rfc.trim().uppercase(),
                        razonSocial = razonSocial.trim(),
                        regimenFiscal = regimenFiscal.takeIf { it.isNotBlank() },
                        codigoPostal = codigoPostal.takeIf { it.isNotBlank() },
                        calle = calle.takeIf { it.isNotBlank() },
                        numeroExterior = numeroExterior.takeIf { it.isNotBlank() },
                        numeroInterior = numeroInterior.takeIf { it.isNotBlank() },
                        colonia = colonia.takeIf { it.isNotBlank() },
                        municipio = municipio.takeIf { it.isNotBlank() },
                        estado = estado.takeIf { it.isNotBlank() },
                        correoFacturacion = correoFacturacion.takeIf { it.isNotBlank() },
                        telefono = telefono.takeIf { it.isNotBlank() },
                        usoCfdiDefault = usoCfdiDefault.takeIf { it.isNotBlank() },
                        curp = if (esComercial) curp.takeIf { it.isNotBlank() } else null,
                    )
                    // The request goes out on IO, and isEditing chooses between creating under
                    // entidadId and updating cedulaId.
                    val response = withContext(Dispatchers.IO) {
                        if (!isEditing) {
                            createCedula(entidadId, request)
                        } else {
                            updateCedula(cedulaId, request)
                        }
                    }
                    // isSaving is cleared before the result is checked, so the buttons come back
                    // after a failed save and the form can be resubmitted.
                    isSaving = false
                    if (response.isSuccessful) {
                        val msg = if (!isEditing) "Cedula fiscal creada" else "Cedula fiscal actualizada"
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        // onSaved runs only after a successful response, after the toast has been
                        // queued.
                        onSaved()
                    } else {
                        // The error body is read as text and passed to parseApiError with the
                        // status code; a missing body gives "Error HTTP <code>".
                        val errText = parseApiError(
                            response.errorBody()?.string(),
                            response.code(),
                        )
                        Toast.makeText(context, errText, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    // The exception path clears isSaving as well, so the buttons never stay
                    // disabled after a thrown error.
                    isSaving = false
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // ─── Layout ───
    Column(modifier = modifier.fillMaxSize().background(Abior.bgPrimary)) {
        // The back arrow calls onBack, and the title text switches between capture and edit by
        // mode.
        AbiorTopBar(
            onLogoClick = onLogoClick,
            content = {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Cerrar",
                        tint = Abior.textPrimary,
                    )
                }
                Text(
                    text = if (isEditing) "Editar cedula fiscal" else "Capturar cedula fiscal",
                    modifier = Modifier.weight(1f),
                    color = Abior.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                NotificationBellAuto()
            },
        )

        // While loading, the spinner replaces both the form and the footer, so nothing can be
        // edited or saved before the fetched values arrive.
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Abior.accentPrimary)
            }
        } else {
            // Contenido desplazable del formulario
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // ─── Sección: Datos fiscales ───
                SectionTitle("Datos fiscales")
                // RFC input is uppercased on every keystroke, so the validator and canSave always
                // see the uppercase form.
                CedulaTextField(
                    value = rfc,
                    onValueChange = { rfc = it.uppercase() },
                    label = "RFC *",
                    isError = rfcError != null,
                    supportingText = rfcError,
                    keyboardType = KeyboardType.Ascii,
                )
                // razonSocial is marked as an error whenever it is blank, which includes the empty
                // starting form in create mode.
                CedulaTextField(
                    value = razonSocial,
                    onValueChange = { razonSocial = it },
                    label = "Razon social *",
                    isError = razonSocial.isBlank(),
                    supportingText = if (razonSocial.isBlank()) "Requerido" else null,
                )
                // The dropdown stores the catalog code and not the label, and the "—" item resets
                // the value to "", which is sent as null.
                DropdownField(
                    label = "Regimen fiscal",
                    selectedCode = regimenFiscal,
                    options = regimenChoices,
                    onSelected = { regimenFiscal = it },
                )

                // ─── Sección: Domicilio fiscal ───
                SectionTitle("Domicilio fiscal")
                // Only digits are kept, and at most five of them. Example: typing or pasting "01
                // 00a05" keeps the digits 0,1,0,0,0,5 and takes five, giving "01000".
                CedulaTextField(
                    value = codigoPostal,
                    onValueChange = { codigoPostal = it.filter(Char::isDigit).take(5) },
                    label = "Codigo postal",
                    isError = cpError != null,
                    supportingText = cpError,
                    keyboardType = KeyboardType.Number,
                )
                CedulaTextField(
                    value = calle,
                    onValueChange = { calle = it },
                    label = "Calle",
                )
                // The exterior and interior number fields split the row evenly through weight(1f).
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CedulaTextField(
                        value = numeroExterior,
                        onValueChange = { numeroExterior = it },
                        label = "Num. ext.",
                        modifier = Modifier.weight(1f),
                    )
                    CedulaTextField(
                        value = numeroInterior,
                        onValueChange = { numeroInterior = it },
                        label = "Num. int.",
                        modifier = Modifier.weight(1f),
                    )
                }
                CedulaTextField(
                    value = colonia,
                    onValueChange = { colonia = it },
                    label = "Colonia",
                )
                CedulaTextField(
                    value = municipio,
                    onValueChange = { municipio = it },
                    label = "Municipio",
                )
                CedulaTextField(
                    value = estado,
                    onValueChange = { estado = it },
                    label = "Estado",
                )

                // ─── Sección: Contacto ───
                SectionTitle("Contacto")
                CedulaTextField(
                    value = correoFacturacion,
                    onValueChange = { correoFacturacion = it },
                    label = "Correo de facturacion",
                    keyboardType = KeyboardType.Email,
                )
                CedulaTextField(
                    value = telefono,
                    onValueChange = { telefono = it },
                    label = "Telefono",
                    keyboardType = KeyboardType.Phone,
                )

                // ─── Sección: CFDI defaults ───
                SectionTitle("CFDI defaults")
                // The uso CFDI choice also stores a code, with "" meaning no default.
                DropdownField(
                    label = "Uso CFDI default",
                    selectedCode = usoCfdiDefault,
                    options = usoCfdiChoices,
                    onSelected = { usoCfdiDefault = it },
                )

                // ─── Sección: Persona Física (comercial solo) ───
                if (esComercial) {
                    // The CURP section renders only for comercial entities, and its input is
                    // uppercased like the RFC.
                    SectionTitle("Persona Fisica")
                    CedulaTextField(
                        value = curp,
                        onValueChange = { curp = it.uppercase() },
                        label = "CURP",
                        isError = curpError != null,
                        supportingText = curpError,
                        keyboardType = KeyboardType.Ascii,
                    )
                }

                // Espacio final bajo el último campo
                Spacer(Modifier.height(72.dp))
            }

            // Footer con botones
            Surface(
                color = Abior.bgPrimary,
                tonalElevation = 4.dp,
                shadowElevation = 6.dp,
            ) {
                // The footer sits outside the scrolling column, which takes weight(1f), so the
                // buttons stay pinned below the form.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Cancel is disabled during a save, so this button cannot leave the screen
                    // while a request is pending.
                    TextButton(onClick = onBack, enabled = !isSaving) {
                        Text("Cancelar", color = Abior.textMuted, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.width(8.dp))
                    // canSave already includes !isSaving, so this one flag covers both invalid
                    // fields and a save in progress.
                    Button(
                        onClick = onSubmit,
                        enabled = canSave,
                        colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
                    ) {
                        // While saving, a small spinner appears before the "Guardar" label inside
                        // the button.
                        if (isSaving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        Text("Guardar", color = Color.White, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * Draws the small muted heading above each group of fields.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(top = 6.dp, bottom = 2.dp),
        color = Abior.textMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.6.sp,
    )
}

/**
 * Every form text field goes through this wrapper, which makes it single-line, full-width and
 * shares the theme colors. The error border color is fixed and does not come from the theme.
 */
@Composable
private fun CedulaTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    supportingText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: androidx.compose.ui.text.input.VisualTransformation =
        androidx.compose.ui.text.input.VisualTransformation.None,
) {
    // supportingText is wrapped in a composable lambda only when it is non-null, so a null value
    // removes the supporting slot entirely.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, fontSize = 13.sp) },
        supportingText = supportingText?.let { { Text(it, fontSize = 11.sp) } },
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Abior.textPrimary,
            unfocusedTextColor = Abior.textPrimary,
            cursorColor = Abior.accentPrimary,
            focusedBorderColor = Abior.accentPrimary,
            unfocusedBorderColor = Abior.borderDefault,
            errorBorderColor = Color(0xFFE53935),
            focusedLabelColor = Abior.accentPrimary,
            unfocusedLabelColor = Abior.textMuted,
        ),
    )
}

/**
 * Shows a read-only field that opens a menu of SatChoice entries and reports the chosen code
 * through onSelected.
 */
@Composable
private fun DropdownField(
    label: String,
    selectedCode: String,
    options: List<SatChoice>,
    onSelected: (String) -> Unit,
) {
    // The expanded state is local to each dropdown, so only one field's menu opens on a tap.
    var expanded by remember { mutableStateOf(false) }
    // The selection is matched by code, and the first matching option wins.
    val selected = options.firstOrNull { it.code == selectedCode }
    // A code missing from the catalog, for example one loaded from the server, is shown as the raw
    // code instead of a label; an empty code shows an empty field.
    val displayText = selected?.label ?: (if (selectedCode.isBlank()) "" else selectedCode)

    // The Box anchors the DropdownMenu to the field's position.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // Campo deshabilitado de solo lectura: el clic lo recibe el modifier clickable
        OutlinedTextField(
            value = displayText,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = true },
            enabled = false,
            readOnly = true,
            label = { Text(label, fontSize = 13.sp) },
            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Abior.textPrimary,
                disabledBorderColor = Abior.borderDefault,
                disabledTrailingIconColor = Abior.textMuted,
                disabledLabelColor = Abior.textMuted,
            ),
        )
        // The menu height is capped at 360dp, so long catalogs scroll inside the menu.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.heightIn(max = 360.dp),
            containerColor = Abior.bgElevated,
        ) {
            // Opción "vacío"
            DropdownMenuItem(
                text = { Text("—", color = Abior.textMuted, fontSize = 13.sp) },
                onClick = {
                    onSelected("")
                    expanded = false
                },
            )
            // One item is added per option in catalog order, after the empty "—" item, and each
            // tap closes the menu.
            options.forEach { choice ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = choice.label,
                            color = Abior.textPrimary,
                            fontSize = 13.sp,
                        )
                    },
                    onClick = {
                        onSelected(choice.code)
                        expanded = false
                    },
                )
            }
        }
    }
}

// ────────────────────────────────────────────────────────────
// Helpers
// ────────────────────────────────────────────────────────────

/**
 * Extrae el mensaje de error legible del JSON de error del API.
 *
 * Patrones de respuesta:
 *  - `{"detail":"..."}`
 *  - `{"campo":["msg"], ...}` o `{"error":"..."}`
 */
internal fun parseApiError(errorBody: String?, code: Int): String {
    // A null or blank body cannot be parsed, so only the status code is reported.
    if (errorBody.isNullOrBlank()) return "Error HTTP $code"
    return try {
        // asJsonObject throws for JSON that is not an object, such as an array or a bare string,
        // and the catch below handles that.
        val json = JsonParser.parseString(errorBody).asJsonObject
        // "error" is checked before "detail", so a body that has both shows the "error" text. A
        // non-string value in either key throws, and the catch handles it.
        when {
            json.has("error") -> json.get("error").asString
            json.has("detail") -> json.get("detail").asString
            else -> {
                // Concatenar primer error de cada campo
                val parts = mutableListOf<String>()
                // Each key contributes its first array element, or the raw JSON text otherwise.
                // Example: {"rfc":["Formato invalido"],"telefono":"x"} gives rfc: Formato invalido
                // · telefono: "x", with quotes because toString() prints JSON, and an empty array
                // prints as [].
                json.entrySet().forEach { (key, value) ->
                    val msg = when {
                        value.isJsonArray ->
                            value.asJsonArray
                                .firstOrNull()?.asString
                                ?: value.toString()
                        else -> value.toString()
                    }
                    parts += "$key: $msg"
                }
                // An empty object {} gives no parts and falls back to "Error HTTP <code>".
                parts.ifEmpty { listOf("Error HTTP $code") }.joinToString(" · ")
            }
        }
    } catch (e: Exception) {
        // When parsing fails, for example on an HTML error page, the raw body is shown, cut to its
        // first 200 characters.
        errorBody.take(200)
    }
}
