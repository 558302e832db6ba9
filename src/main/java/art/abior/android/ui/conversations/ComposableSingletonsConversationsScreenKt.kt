/*
 * Holds ready-made composable lambdas for the conversations screen: two sizes of an "AI" text
 * badge, back and options icons, and icon-plus-label content for approve and reject buttons. Each
 * is a val created once with the object, so the same lambda instance can be reused as a content
 * slot. The two button contents are RowScope extensions, so they only run inside a row scope such
 * as a Material3 button's content.
 */
package art.abior.android.ui.conversations

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

object ComposableSingletonsConversationsScreenKt {
  /**
   * Larger badge: 10sp bold text with 6dp horizontal padding. Only text and padding are drawn
   * here, with no background or shape.
   */
  internal val aiBadgeTextLarge: @Composable () -> Unit = {
    Text(
      text = "AI",
      color = AgenteAccent,
      modifier = Modifier.padding(
        horizontal = 6.dp,
        vertical = 1.dp,
      ),
      fontSize = 10.sp,
      fontWeight = FontWeight.Bold,
    )
  }

  /**
   * Smaller badge: 9sp with 5dp horizontal padding, one step below the large badge on both.
   */
  internal val aiBadgeTextSmall: @Composable () -> Unit = {
    Text(
      text = "AI",
      color = AgenteAccent,
      modifier = Modifier.padding(
        horizontal = 5.dp,
        vertical = 1.dp,
      ),
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
    )
  }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and the content description is what
   * accessibility services announce.
   */
  internal val backArrowIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Atras",
      tint = Abior.textPrimary,
    )
  }

  /**
   * Same text, colour, padding and size as aiBadgeTextSmall, held as a separate instance.
   */
  internal val aiBadgeTextSmallDuplicate: @Composable () -> Unit = {
    Text(
      text = "AI",
      color = AgenteAccent,
      modifier = Modifier.padding(
        horizontal = 5.dp,
        vertical = 1.dp,
      ),
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
    )
  }

  internal val optionsIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = "Opciones",
      tint = Abior.textPrimary,
    )
  }

  /**
   * The icon is 16dp with a null description, so only the label is announced. A 4dp spacer
   * separates the icon from the label.
   */
  internal val approveButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Check,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Aprobar",
    )
  }

  /**
   * Same layout as approveButtonContent, with a close icon and a different label.
   */
  internal val rejectButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      text = "Rechazar",
    )
  }
}
