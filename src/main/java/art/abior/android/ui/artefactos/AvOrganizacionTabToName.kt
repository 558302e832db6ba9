package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvOrganizacionTab as its enum name, which AvOrganizacionTabFromName reads back; the
 * SaverScope is unused.
 */
internal val AvOrganizacionTabToName = { _: SaverScope, t: AvOrganizacionTab -> t.name }
