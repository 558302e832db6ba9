package art.abior.android.ui.shared
