package art.abior.android.ui.inversiones
