/*
 * Shows the user's rooms, then the contacts a conversation can be started with, in one LazyColumn.
 * Both lists are fetched once from ChatRepository when the screen enters composition, rooms first,
 * and a failed fetch just leaves that list empty. Tapping a room opens it by its id at once.
 * Tapping a contact first asks the repository to open a conversation, then opens the room it
 * returns, or shows the failure's message above the list.
 */
package art.abior.android.ui.conversations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.data.model.ContactoChatDto
import art.abior.android.data.model.Room
import art.abior.android.data.repository.ChatRepository
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.theme.Abior
import kotlinx.coroutines.launch

/**
 * The Conversations tab: the user's rooms, then the contacts a conversation can be opened with;
 * conversations with an agent carry the "AI" badge. [onOpenRoom] receives the room's id.
 */
@Composable
fun ConversationsScreen(onLogoClick: () -> Unit = {}, onOpenRoom: (String) -> Unit = {}) {
    // Remembered so that recomposition keeps one repository instead of building a new one each
    // time.
    val repo = remember { ChatRepository() }
    val scope = rememberCoroutineScope()
    var rooms by remember { mutableStateOf<List<Room>>(emptyList()) }
    var contactos by remember { mutableStateOf<List<ContactoChatDto>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        rooms = repo.getRooms().getOrDefault(emptyList())
        contactos = repo.getContactos().getOrDefault(emptyList())
    }

    Column(Modifier.fillMaxSize().background(Abior.bgPrimary)) {
        AbiorTopBar(onLogoClick = onLogoClick)
        error?.let { Text(it, Modifier.padding(horizontal = 20.dp), color = Abior.accentDanger, fontSize = 13.sp) }
        LazyColumn(Modifier.fillMaxSize()) {
            // Keyed by room id so that rows keep their identity when the list changes.
            items(rooms, key = { it.id }) { room ->
                ConversationRow(room.name, room.lastMessage?.content.orEmpty(), room.agentes.isNotEmpty()) { onOpenRoom(room.id) }
            }
            // The Contactos header appears only when there is at least one contact.
            if (contactos.isNotEmpty()) item {
                Text("Contactos", Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = Abior.textMuted, fontSize = 13.sp)
            }
            // The key joins tipo and id, so two contacts of different tipo with the same id still
            // get distinct keys, which LazyColumn requires.
            items(contactos, key = { "${it.tipo}:${it.id}" }) { c ->
                ConversationRow(c.alias, "", c.tipo == "agente") {
                    scope.launch {
                        // On success the new room's id goes to onOpenRoom; on failure its message
                        // is put in error, which shows above the list.
                        repo.abrirConContacto(c.tipo, c.id).fold({ onOpenRoom(it.id) }, { error = it.message })
                    }
                }
            }
        }
    }
}

@Composable
private fun ConversationRow(name: String, last: String, isAgente: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = Abior.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            if (isAgente) ComposableSingletonsConversationsScreenKt.aiBadgeTextLarge()
        }
        if (last.isNotBlank()) Text(last, color = Abior.textMuted, fontSize = 13.sp, maxLines = 1)
    }
}
