/*
 * Fetches a short EPG listing for one channel from the Xtream server named in that channel's own
 * stream URL, converts the entries to program rows and upserts them. Any failure, from a blank or
 * unparsable URL to a thrown network error, comes back as a failed Result.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.xtream.XtreamApi
import com.talrabex.data.xtream.XtreamUrlParser

internal suspend fun LiveTvRepository.fetchAndStoreXtreamEpg(
        channelUrl: String,
        channelId: String,
        limit: Int
    ): Result<List<ProgramEntity>> {
        return try {
            // Fail early if URL is blank
            if (channelUrl.isBlank()) {
                return Result.failure(IllegalArgumentException("Channel URL missing"))
            }

            // A null parse result means the URL is not in Xtream form, and credentials.baseUrl
            // then picks the API host.
            val credentials = XtreamUrlParser.parse(channelUrl)
                ?: return Result.failure(Exception("Invalid Xtream URL format"))

            val epgUrl = XtreamUrlParser.buildShortEpgUrl(credentials, channelId, limit)
            // Use dynamic URL for EPG call
            val api = XtreamApi.create(credentials.baseUrl)
            val response = api.getShortEpg(epgUrl)

            // Entries that convert to null are dropped, and a missing listing list gives an empty
            // success.
            val programs = response.epgListings?.mapNotNull { item ->
                item.toProgramEntity(channelId)
            } ?: emptyList()

            // Skips the database write when nothing was parsed.
            if (programs.isNotEmpty()) {
                programDao.upsertAll(programs)
            }

            Result.success(programs)
        } catch (e: Exception) {
            Result.failure(e)
        }
}
