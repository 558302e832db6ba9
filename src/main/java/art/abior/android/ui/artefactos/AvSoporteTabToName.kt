package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvSoporteTab as its enum name, which AvSoporteTabFromName reads back; the SaverScope is
 * unused.
 */
internal val AvSoporteTabToName = { _: SaverScope, t: AvSoporteTab -> t.name }
