package art.abior.android.ui.inversiones

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import art.abior.android.ui.theme.Abior

/**
 * Each lambda is a val in an object, so it is built once and every read returns the same instance;
 * passing an unchanged reference lets Compose skip recomposing the slot that receives it. The
 * receiver type limits where each one can be invoked: RowScope content only inside a row-scoped
 * slot such as a button's, LazyItemScope hints only inside a lazy list item. Button icons carry no
 * content description because the Text beside them already labels the button.
 */
internal object ComposableSingletonsSocioDetailScreenKt {
    /** Back-arrow navigation icon. */
    val navigationIcon: @Composable (() -> Unit) = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = Abior.textPrimary)
    }

    /** Vertical-dots options icon. */
    val moreOptionsIcon: @Composable (() -> Unit) = {
        Icon(Icons.Default.MoreVert, contentDescription = "Opciones", tint = Abior.textMuted)
    }

    /** Upload-icon + "Publicar oferta" label content for the primary action button. */
    val publishButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Outlined.Upload, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Publicar oferta", fontSize = 13.sp)
    }

    /** Store-icon + "Mercado" label content for the outlined market button. */
    val marketButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Outlined.Store, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Mercado", fontSize = 13.sp)
    }

    /** Empty-state hint shown when the socio has no share holdings. */
    val noHoldingsHint: @Composable (LazyItemScope.() -> Unit) = {
        EmptyHint("Este socio no tiene tenencias de acciones todavia.")
    }

    /** Empty-state hint shown when the socio has no round contributions. */
    val noContributionsHint: @Composable (LazyItemScope.() -> Unit) = {
        EmptyHint("Este socio no ha hecho aportaciones a rondas.")
    }

    /** Empty-state hint shown when the socio has no transactions. */
    val noTransactionsHint: @Composable (LazyItemScope.() -> Unit) = {
        EmptyHint("Este socio no tiene transacciones registradas.")
    }
}
