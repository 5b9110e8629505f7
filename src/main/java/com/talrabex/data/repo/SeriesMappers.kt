/*
 * Maps a series episode DTO to an episode entity that is tied to both the local series id and the
 * server series id.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.remote.dto.SeriesEpisodeDto

/** Convert SeriesEpisodeDto to EpisodeEntity */
internal fun SeriesEpisodeDto.toEpisodeEntity(localSeriesId: Int, seriesServerId: String): EpisodeEntity {
    // Missing season, episode number, name and URL become empty strings, and the stream icon fills
    // both the icon and image fields.
    return EpisodeEntity(
        id = 0,
        series_id = localSeriesId,
        series_server_id = seriesServerId,
        season_number = seasonNumber ?: "",
        episode_number = episodeNumber ?: "",
        episode_name = episodeName ?: "",
        episode_icon = streamIcon,
        episode_image = streamIcon,
        episode_url = streamUrl ?: "",
    )
}
