package art.abior.android.ui.blog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.abior.android.data.model.SuscripcionBlogDto
import art.abior.android.ui.shared.AbiorTopBar

/**
 * The blogs the signed-in user is subscribed to: a tap opens the blog, the bell turns that
 * subscription's push and e-mail notices off ([ToggleSuscripcionBlogAction]) and reloads the list.
 */
@Composable
fun BlogSuscripcionesScreen(onBlogClick: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(true) }
    val items = remember { mutableStateOf<List<SuscripcionBlogDto>>(emptyList()) }
    LaunchedEffect(Unit) { runCatching { reload(loading, items) } }

    Column(Modifier.fillMaxSize()) {
        AbiorTopBar { Text("Mis suscripciones", fontWeight = FontWeight.SemiBold) }
        when {
            loading.value && items.value.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            items.value.isEmpty() ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No sigues ningún blog.") }
            else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                items(items.value, key = { it.id }) { sus ->
                    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = BlogClickAction(onBlogClick, sus))) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(sus.blogAlias ?: sus.blog, fontWeight = FontWeight.Medium)
                                Text(
                                    listOfNotNull("push".takeIf { sus.pushEnabled }, "correo".takeIf { sus.emailEnabled })
                                        .joinToString(" · ").ifEmpty { "Sin avisos" },
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            IconButton(onClick = ToggleSuscripcionBlogAction(scope, sus, loading, items)) {
                                Icon(Icons.Outlined.NotificationsOff, contentDescription = "Desactivar avisos")
                            }
                        }
                    }
                }
            }
        }
    }
}
