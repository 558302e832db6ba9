/*
 * Passes each string a flow emits to the routeDeepLink callback, in emission order.
 */
package art.abior.android.ui.main

import kotlinx.coroutines.flow.FlowCollector

internal class DeepLinkCollector<T>(
    private val routeDeepLink: (String) -> Unit
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        routeDeepLink(value)
    }
}
