package art.abior.android.data.api

/** Log sink for authentication messages. */
interface AuthLog {
    /**
     * Debug-level message.
     */
    fun d(msg: String)
    /**
     * Warning-level message.
     */
    fun w(msg: String)
}
