package art.abior.android.data.model

/** The code step of enabling or disabling 2FA pairs the challenge id with the entered code. */
typealias TwoFactorChallengeOtpRequest = TwoFactorVerifySetupRequest
