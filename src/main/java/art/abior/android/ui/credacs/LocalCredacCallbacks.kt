package art.abior.android.ui.credacs

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

// ----- CompositionLocals ---------------------------------------------------
//
// Callback invoked when the credac keypair still has to be set up; defaults
// to a no-op.
val LocalNeedsCredacKeypairSetup: ProvidableCompositionLocal<() -> Unit> =
    compositionLocalOf { {} }
