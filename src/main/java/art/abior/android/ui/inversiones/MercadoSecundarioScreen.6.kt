package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Compact stat tile that shows the value above its label, so the number is read first. The 2.dp
 * horizontal padding sits outside the Surface, so neighbouring chips keep a gap without extra
 * spacers.
 */
@Composable
private fun StatChip(label: String, value: String) {
    val shape = RoundedCornerShape(10.dp)
    val bgElevated = art.abior.android.ui.theme.Abior.bgElevated
    Surface(modifier = Modifier.padding(horizontal = 2.dp), shape = shape, color = bgElevated) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = value, color = art.abior.android.ui.theme.Abior.textPrimary, fontSize = 15.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
            Text(text = label, color = art.abior.android.ui.theme.Abior.textMuted, fontSize = 10.sp)
        }
    }
}

/**
 * Placeholder for an empty list. It fills the width and centres its content, so it stays centred
 * whatever the parent's alignment is.
 */
@Composable
private fun EmptyHint(icon: ImageVector, title: String, subtitle: String) {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center, content = {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            // contentDescription is null because the title text beside the icon already carries
            // the meaning, and a screen reader would otherwise announce it twice.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = art.abior.android.ui.theme.Abior.textMuted)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = title, color = art.abior.android.ui.theme.Abior.textSecondary, fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = subtitle, color = art.abior.android.ui.theme.Abior.textMuted, fontSize = 12.sp)
        }
    })
}
