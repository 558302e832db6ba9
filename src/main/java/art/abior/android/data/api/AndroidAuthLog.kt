package art.abior.android.data.api

import android.util.Log

/** Adapter Android del contrato [AuthLog] delegando en `android.util.Log`. */
object AndroidAuthLog : AuthLog {
    /**
     * Both levels log under the fixed tag "Auth", so one logcat filter catches them.
     */
    override fun d(msg: String) {
        Log.d("Auth", msg)
    }
    override fun w(msg: String) {
        Log.w("Auth", msg)
    }
}
