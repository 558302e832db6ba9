package art.abior.android.ui.tasks

import art.abior.android.data.api.ApiClient
import art.abior.android.data.model.ContextEmprendimiento
import retrofit2.Response

// Loads the dashboard data of the given emprendimiento.
suspend fun fetchDashboardResponse(emp: ContextEmprendimiento): Response<Map<String, Any>> =
    ApiClient.api.getEmprendimientoDashboard(
        emp.id,
    )
