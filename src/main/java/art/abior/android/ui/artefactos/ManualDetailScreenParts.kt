package art.abior.android.ui.artefactos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

// Fixed slot contents of ManualDetailScreen.

@Composable
internal fun BackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atras", tint = Abior.textPrimary)
}

@Composable
internal fun MoreIcon() {
    Icon(Icons.Outlined.MoreVert, "Menu", tint = Abior.textPrimary)
}

@Composable
internal fun EditIcon() {
    Icon(Icons.Outlined.Edit, "Editar contenido", Modifier.size(18.dp), tint = Abior.textMuted)
}

@Composable
internal fun SearchIcon() {
    Icon(Icons.Outlined.Search, null, tint = Abior.textMuted)
}

@Composable
internal fun ClearIcon() {
    Icon(Icons.Outlined.Close, "Limpiar busqueda", tint = Abior.textMuted)
}

@Composable
internal fun SearchPlaceholder() {
    Text("Buscar capitulos u hojas", color = Abior.textMuted)
}

@Composable
internal fun LoadingPlaceholder() {
    Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Abior.accentPrimary)
    }
}

@Composable
internal fun NoHojasPlaceholder() {
    Text(
        "Sin hojas",
        modifier = Modifier.padding(start = 56.dp, top = 6.dp, bottom = 6.dp),
        color = Abior.textMuted,
        fontSize = 13.sp,
    )
}
