package art.abior.android.ui.shared

import androidx.compose.runtime.saveable.Saver

// Saver genérico para enums en rememberSaveable
internal inline fun <reified T : Enum<T>> enumSaver() = Saver<T, String>(
    save = { it.name },
    restore = { enumValueOf<T>(it) }
)
