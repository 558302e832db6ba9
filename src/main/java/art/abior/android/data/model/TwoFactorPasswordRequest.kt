package art.abior.android.data.model

/** The password step of enabling or disabling 2FA has the same body as the setup request. */
typealias TwoFactorPasswordRequest = TwoFactorSetupRequest
