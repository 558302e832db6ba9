/*
 * Body naming, by email, the user to promote to staff.
 */
package art.abior.android.data.model

data class StaffPromoteRequest(
    val email: String,
)
