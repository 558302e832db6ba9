package art.abior.android.ui.shared

/** Filter chip item with its status category. */
data class FilterChip(val id: String, val label: String, val category: String)
