/*
 * Fetches one test artefact and its test versions, then shows a spinner, a not-found message, or a
 * scrolling detail list. The composable keeps the loading flag, the fetched data, the sort
 * direction and the per-group expansion in remembered state. A single effect fills that state, and
 * later toggles only recompose from it without fetching again. Versions are bucketed by the part
 * of their name before ".t.", and group headers and the cards inside each group follow one shared
 * sort direction. TestVersionCard draws each card with a build badge and an optional LATEST tag.
 */
package art.abior.android.ui.artefactos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown as KeyboardArrowDownFilled
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.KeyboardArrowDown as KeyboardArrowDownOutlined
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.TestArtefaDto
import art.abior.android.data.model.TestVersionDto
import art.abior.android.ui.shared.AbiorTopBar
import art.abior.android.ui.shared.DetailOptionsMenu
import art.abior.android.ui.shared.NotificationBellAuto
import art.abior.android.ui.shared.defaultDetailMenuActions
import art.abior.android.ui.theme.Abior

/**
 * Accent tint for the icon tiles, group arrows, build badge and LATEST tag; backgrounds reuse it
 * at alpha 0.1 to 0.2.
 */
private val TestColor = Color(0xFFFF9800)

/**
 * Detail screen for a TestArtefa: header, then its test versions grouped by
 * semver with collapsible group headers, bottom padding.
 */
@Composable
fun TestArtefaDetailScreen(
  testArtefaId: String,
  modifier: Modifier = Modifier,
  onLogoClick: () -> Unit = {},
  onBack: () -> Unit = {},
  onTestVersionClick: (String) -> Unit = {},
) {
  // Starts true so the first frame shows the spinner; only the load effect sets it to false.
  var isLoading by remember { mutableStateOf(true) }
  var testArtefa by remember { mutableStateOf<TestArtefaDto?>(null) }
  var testVersions by remember { mutableStateOf<List<TestVersionDto>>(emptyList()) }
  var sortDescending by remember { mutableStateOf(true) }
  // Holds only groups the user has tapped, keyed by group key; any group absent here falls back to
  // the default expansion computed below. Because it is a snapshot map, a write from a click
  // triggers recomposition.
  val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }

  // Keyed on the id, so it runs again if the id changes. The artefact request runs before the
  // versions request, each on the IO dispatcher, and each result is stored only if its response
  // succeeded. A failed artefact request still lets the versions load. Any exception ends both
  // steps silently, and isLoading is cleared afterwards in every case.
  LaunchedEffect(testArtefaId) {
    try {
      val api = ApiClient.api
      val taResp = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        fetchTestArtefa(api, testArtefaId)
      }
      if (taResp.isSuccessful) testArtefa = taResp.body()
      val tvResp = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        fetchTestVersions(api, testArtefaId)
      }
      if (tvResp.isSuccessful) {
        // A successful response with no body or with null results leaves an empty list.
        testVersions = tvResp.body()?.results ?: emptyList()
      }
    } catch (_: Exception) { }
    isLoading = false
  }

  if (isLoading) {
    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentAlignment = Alignment.Center) {
      CircularProgressIndicator(color = Abior.accentPrimary)
    }
    return
  }

  // Copying the delegated state into a local val lets the compiler smart-cast it to non-null for
  // the rest of the function.
  val ta = testArtefa
  // Null when the artefact request failed, threw, or returned no body, even if the versions
  // loaded.
  if (ta == null) {
    Box(modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
        contentAlignment = Alignment.Center) {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Outlined.ErrorOutline, null, Modifier.size(48.dp), tint = Abior.textMuted)
        Spacer(Modifier.height(12.dp))
        Text("Test Artefacto no encontrado", color = Abior.textMuted, fontSize = 16.sp)
        Spacer(Modifier.height(16.dp))
        OutlinedButton(onClick = onBack, shape = RoundedCornerShape(12.dp)) { Text("Volver") }
      }
    }
    return
  }

  // Group versions by semver (parent name portion before .t.)
  val grouped = testVersions.groupBy { tv ->
    val name = tv.versionName ?: ""
    // The key is the text before the first ".t.". For example, "1.2.0.t.5" gives "1.2.0". A name
    // with no ".t.", such as "1.2.0", falls into "other", and so does a null name, which is
    // treated as "".
    val parts = name.split(".t.")
    if (parts.size >= 2) parts[0] else "other"
  }
  // Keys compare as plain strings, not as numbers. In descending order "other" comes above keys
  // that begin with a digit, and "1.9.0" comes above "1.10.0".
  val groupKeys = if (sortDescending) grouped.keys.sortedDescending() else grouped.keys.sorted()

  LazyColumn(modifier = modifier.fillMaxSize().background(Abior.bgPrimary),
      contentPadding = PaddingValues(bottom = 80.dp)) {

    item {
      AbiorTopBar(onLogoClick = onLogoClick, content = {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = Abior.textPrimary) }
        Text("Test Artefacto", Modifier.weight(1f), color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        NotificationBellAuto()
        Box {
          // Remembered inside the item, so the menu's open state belongs to this item's
          // composition.
          var menuExpanded by remember { mutableStateOf(false) }
          IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Default.MoreVert, "Más opciones", tint = Abior.textPrimary) }
          // Passes the screen id, a fixed type string and the artefact alias to build the menu
          // entries.
          DetailOptionsMenu(expanded = menuExpanded, onDismiss = { menuExpanded = false },
            actions = defaultDetailMenuActions(testArtefaId, "artefa.testartefa", ta.alias))
        }
      })
    }

    item {
      Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
          verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp))
            .background(TestColor.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center) {
          Icon(Icons.Outlined.Science, null, Modifier.size(28.dp), tint = TestColor)
        }
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
          Text(ta.alias, color = Abior.textPrimary, fontSize = 20.sp,
              fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
          // The contract of isNullOrBlank lets the next Text take descBreve as a non-null String.
          if (!ta.descBreve.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(ta.descBreve, color = Abior.textMuted, fontSize = 14.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
          }
        }
      }
    }

    item {
      Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
          verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.NewReleases, null, modifier = Modifier.size(20.dp), tint = TestColor)
        Spacer(Modifier.width(8.dp))
        Text("Test Versions", color = Abior.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(6.dp))
        // Counts all versions across every group, not only the expanded ones.
        Text(testVersions.size.toString(), color = Abior.textMuted, fontSize = 15.sp)
        Spacer(Modifier.weight(1f))
        // Flipping the direction reorders both the group headers and the cards inside each group.
        // It can also change which group is expanded by default.
        IconButton(onClick = { sortDescending = !sortDescending }, modifier = Modifier.size(32.dp)) {
          Icon(if (sortDescending) Icons.Outlined.KeyboardArrowDownOutlined else Icons.Outlined.KeyboardArrowUp,
              null, modifier = Modifier.size(22.dp), tint = TestColor)
        }
      }
    }

    // With no versions, an empty item is emitted, so the list ends after the section header.
    if (testVersions.isEmpty()) {
      item {}
    } else {
      groupKeys.forEach { groupKey ->
        val groupItems = grouped[groupKey] ?: return@forEach
        // A group the user never tapped is expanded only if it comes first in the current order. A
        // tap stores the inverse of what was shown, and that stored value survives later sort
        // flips.
        val isExpanded = expandedGroups[groupKey] ?: (groupKeys.indexOf(groupKey) == 0)
        val sortedItems = if (sortDescending)
          // A null buildNumber sorts as 0, matching the "t.0" badge on the card.
          groupItems.sortedByDescending { it.buildNumber ?: 0 }
        else groupItems.sortedBy { it.buildNumber ?: 0 }

        // The prefixes keep a group key from clashing with a version id. LazyColumn requires every
        // key in the list to be unique, so version ids must not repeat.
        item(key = "group_$groupKey") {
          Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 3.dp)
              .clickable { expandedGroups[groupKey] = !isExpanded },
            shape = RoundedCornerShape(10.dp), color = Abior.bgElevated) {
            Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically) {
              Icon(if (isExpanded) Icons.Filled.KeyboardArrowDownFilled else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                  null, Modifier.size(20.dp), tint = TestColor)
              Spacer(Modifier.width(8.dp))
              Text("v$groupKey", color = Abior.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
              Spacer(Modifier.width(6.dp))
              Text("${groupItems.size}", color = Abior.textMuted, fontSize = 13.sp)
            }
          }
        }

        if (isExpanded) {
          sortedItems.forEach { tv ->
            item(key = "tv_${tv.id}") {
              // LATEST marks whichever version the response listed first, regardless of build
              // number, grouping or sort direction.
              TestVersionCard(tv = tv, isLatest = (tv.id == testVersions.firstOrNull()?.id),
                  onClick = { onTestVersionClick(tv.id) })
            }
          }
        }
      }
    }
  }
}

/**
 * Draws one version row: a build badge, the version name falling back to the alias, an optional
 * LATEST tag, and the alias again as a subtitle. A tap anywhere on the card is forwarded to
 * onClick.
 */
@Composable
private fun TestVersionCard(
  tv: TestVersionDto,
  isLatest: Boolean,
  onClick: () -> Unit,
) {
  // The 32 dp start padding indents cards past the 16 dp inset of the group headers.
  Surface(
    modifier = Modifier.fillMaxWidth().padding(start = 32.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
      .clickable { onClick() },
    shape = RoundedCornerShape(14.dp), color = Abior.bgElevated) {
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
      Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(12.dp))
          .background(TestColor.copy(alpha = 0.1f)),
          contentAlignment = Alignment.Center) {
        // For example, buildNumber 5 shows "t.5", and a null buildNumber shows "t.0".
        Text("t.${tv.buildNumber ?: 0}", color = TestColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
      }
      Spacer(Modifier.width(12.dp))
      Column(modifier = Modifier.weight(1f)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(tv.versionName ?: tv.alias, color = Abior.textPrimary, fontSize = 16.sp,
              fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
          if (isLatest) {
            Spacer(Modifier.width(8.dp))
            Box(modifier = Modifier.clip(RoundedCornerShape(6.dp))
                .background(TestColor.copy(alpha = 0.2f))
                .padding(horizontal = 8.dp, vertical = 2.dp)) {
              Text("LATEST", color = TestColor, fontSize = 10.sp,
                  fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            }
          }
        }
        Spacer(Modifier.height(2.dp))
        // When versionName is null, the alias appears both as the title and here.
        Text(tv.alias, color = Abior.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
      }
      Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Ver", tint = Abior.textMuted)
    }
  }
}
