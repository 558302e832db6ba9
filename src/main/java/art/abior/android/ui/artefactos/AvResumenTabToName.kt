package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvResumenTab as its enum name, which AvResumenTabFromName reads back; the SaverScope is
 * unused.
 */
internal val AvResumenTabToName = { _: SaverScope, t: AvResumenTab -> t.name }
