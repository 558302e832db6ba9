package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvDisenoTab as its enum name, which AvDisenoTabFromName reads back; the SaverScope is
 * unused.
 */
internal val AvDisenoTabToName = { _: SaverScope, t: AvDisenoTab -> t.name }
