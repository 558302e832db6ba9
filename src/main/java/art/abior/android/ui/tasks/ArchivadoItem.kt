package art.abior.android.ui.tasks

// ── Artefacto archivado ─────────────────

data class ArchivadoItem(
    val id: String,
    val alias: String,
    val subtitle: String? = null,
)
