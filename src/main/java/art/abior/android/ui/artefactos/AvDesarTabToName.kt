package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvDesarTab as its enum name, which AvDesarTabFromName reads back; the SaverScope is
 * unused.
 */
internal val AvDesarTabToName = { _: SaverScope, t: AvDesarTab -> t.name }
