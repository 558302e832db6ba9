package art.abior.android.data.model

// ============================================================
// GENERICOS
// ============================================================

data class AuthTokens(
    val access: String,
    val refresh: String
)
