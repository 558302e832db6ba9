/*
 * Five constants: Closed plus enable and disable variants for password and OTP.
 */
package art.abior.android.ui.account

internal enum class DialogMode {
    Closed,
    EnablePassword,
    EnableOtp,
    DisablePassword,
    DisableOtp,
}
