/*
 * Keeps each profile field in its own MutableState, fills them once from loadProfile, and edits
 * them through one text field per label. The save button sets isSaving and hands every holder,
 * along with context and onBack, to saveEditProfile in a coroutine tied to the composition. The
 * button stays disabled while isSaving is true, and nothing in this screen sets it back.
 */
package art.abior.android.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.R
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/** Mi cuenta → editar perfil: the profile's fields, loaded by [loadProfile] and saved by [saveEditProfile]. */
@Composable
fun EditProfileScreen(onBack: () -> Unit = {}) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are plain MutableState holders rather than delegated vars, because the same objects go
    // both to the field loop and to saveEditProfile.
    val nombre = remember { mutableStateOf("") }
    val apellidos = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val locacion = remember { mutableStateOf("") }
    val descripcion = remember { mutableStateOf("") }
    val isSaving = remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once when the screen enters composition. A thrown call or a null
    // body leaves every field empty, and a result that arrives late replaces anything typed
    // meanwhile.
    LaunchedEffect(Unit) {
        runCatching { loadProfile().body() }.getOrNull()?.let { p ->
            nombre.value = p.nombre; apellidos.value = p.apellidos; email.value = p.email
            // profile may be null; each of its fields then reads as an empty string.
            bio.value = p.profile?.bio.orEmpty(); locacion.value = p.profile?.locacion.orEmpty()
            descripcion.value = p.profile?.descripcion.orEmpty()
        }
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ComposableSingletonsEditProfileScreen.backArrowIcon() }
            Text("Editar perfil", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        // weight(1f) gives the form the leftover height, so the save button stays visible below it
        // while the fields scroll.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            // The list order is the on-screen order; each label is paired with the holder its
            // field writes.
            listOf("Nombre" to nombre, "Apellidos" to apellidos, "Email" to email, "Bio" to bio, "Locación" to locacion,
                "Descripción" to descripcion).forEach { (label, state): Pair<String, MutableState<String>> ->
                OutlinedTextField(value = state.value, onValueChange = { state.value = it }, label = { Text(label) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
            }
        }
        // isSaving is set before the launch, so the button disables on the first tap and a second
        // tap cannot start a parallel save.
        Button(
            onClick = {
                isSaving.value = true
                scope.launch { saveEditProfile(context, onBack, nombre, apellidos, email, bio, locacion, descripcion, isSaving) }
            },
            enabled = !isSaving.value,
            colors = ButtonDefaults.buttonColors(containerColor = Abior.accentPrimary),
            modifier = Modifier.fillMaxWidth().padding(20.dp),
        ) { Text(stringResource(R.string.action_save)) }
    }
}
