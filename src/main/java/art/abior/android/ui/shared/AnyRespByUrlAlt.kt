/*
 * Passes the URL unchanged to getAnyByUrl and returns that call's result.
 */
package art.abior.android.ui.shared

import art.abior.android.data.api.AbiorApi

private suspend fun anyRespByUrlAlt(api: AbiorApi, url: String) = api.getAnyByUrl(url)
