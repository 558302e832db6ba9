package art.abior.android.ui.inversiones

import androidx.compose.runtime.saveable.Saver

/** rememberSaveable helper para enums (como el enum privado SocioTab): se guarda por nombre. */
internal inline fun <reified T : Enum<T>> enumSaver(): Saver<T, String> = Saver(
    save = { it.name },
    restore = { enumValueOf<T>(it) },
)
