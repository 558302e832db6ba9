package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvFinanzasTab as its enum name, which AvFinanzasTabFromName reads back; the SaverScope
 * is unused.
 */
internal val AvFinanzasTabToName = { _: SaverScope, t: AvFinanzasTab -> t.name }
