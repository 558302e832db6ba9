package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an ArverMainTab as its enum name, which ArverMainTabFromName reads back; the SaverScope is
 * unused.
 */
internal val ArverMainTabToName = { _: SaverScope, t: ArverMainTab -> t.name }
