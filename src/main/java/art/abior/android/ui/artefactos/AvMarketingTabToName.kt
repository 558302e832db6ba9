package art.abior.android.ui.artefactos

import androidx.compose.runtime.saveable.SaverScope

/**
 * Saves an AvMarketingTab as its enum name, which AvMarketingTabFromName reads back; the
 * SaverScope is unused.
 */
internal val AvMarketingTabToName = { _: SaverScope, t: AvMarketingTab -> t.name }
