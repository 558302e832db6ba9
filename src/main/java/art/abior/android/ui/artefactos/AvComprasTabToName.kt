package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvComprasTab as its enum name, which AvComprasTabFromName reads back; the SaverScope is
 * unused.
 */
internal val AvComprasTabToName = { _: SaverScope, t: AvComprasTab -> t.name }
