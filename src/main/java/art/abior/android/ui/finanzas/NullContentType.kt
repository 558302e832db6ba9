package art.abior.android.ui.finanzas

// Content type used for list items when none is given
internal val nullContentType: (Any?) -> Any? = { null }
