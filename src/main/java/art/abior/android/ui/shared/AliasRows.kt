/*
 * Provides two building blocks for list screens: a lazy, scrollable column of tappable alias rows
 * that report the row's id, and a title row with an optional trailing slot.
 */
package art.abior.android.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import art.abior.android.ui.theme.Abior

/** The rows of a list screen: one alias per (id, alias), a tap gives the id. */
@Composable
internal fun AliasRows(items: List<Pair<String, String>>, onClick: (String) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        // Rows are keyed by id, so ids must be unique; LazyColumn does not accept a repeated key.
        // The whole padded width of a row is tappable.
        items(items, key = { it.first }) { (id, alias) ->
            Text(alias, Modifier.fillMaxWidth().clickable { onClick(id) }.padding(horizontal = 20.dp, vertical = 14.dp),
                color = Abior.textPrimary, fontSize = 15.sp)
        }
    }
}

/** A list screen's title, with what follows it in the row (a create button). */
@Composable
internal fun ListTitle(title: String, trailing: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title's weight of 1f takes up the remaining width, which pushes the trailing content
        // to the row's end.
        Text(title, Modifier.weight(1f), color = Abior.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        trailing()
    }
}
