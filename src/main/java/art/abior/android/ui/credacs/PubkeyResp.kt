/*
 * Fetches the target gafete's public key by its id; the GafetePubkeyDto body is the input that
 * wrappedDek expects.
 */
package art.abior.android.ui.credacs

import art.abior.android.data.api.AbiorApi
import art.abior.android.data.model.GafeteDto
import art.abior.android.data.model.GafetePubkeyDto
import retrofit2.Response

internal suspend fun pubkeyResp(api: AbiorApi, targetGafete: GafeteDto): Response<GafetePubkeyDto> =
    api.getGafetePubkey(targetGafete.id)
