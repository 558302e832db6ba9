package art.abior.android.ui.inversiones

/**
 * Restorer for [RondaTab] values via the enum's name.
 */
internal val RondaTabNameRestorer: (String) -> Enum<*> = { name -> RondaTab.valueOf(name) }
