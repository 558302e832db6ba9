package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvLogisticaTab as its enum name, which AvLogisticaTabFromName reads back; the
 * SaverScope is unused.
 */
internal val AvLogisticaTabToName = { _: SaverScope, t: AvLogisticaTab -> t.name }
