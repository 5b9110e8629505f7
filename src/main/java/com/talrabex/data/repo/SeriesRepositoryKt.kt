package com.talrabex.data.repo

import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.remote.dto.SeriesEpisodeDto

/** Convert SeriesEpisodeDto to EpisodeEntity */
internal fun SeriesEpisodeDto.toEpisodeEntity(localSeriesId: Int, seriesServerId: String): EpisodeEntity {
    // Missing season or episode numbers become empty strings, not null. The stream icon fills both
    // the thumbnail and the poster.
    return EpisodeEntity(
        id = 0,
        seriesId = localSeriesId,
        seriesServerId = seriesServerId,
        seasonNumber = seasonNumber ?: "",
        episodeNumber = episodeNumber ?: "",
        name = episodeName ?: "",
        thumbnailUrl = streamIcon,
        poster = streamIcon,
        streamUrl = streamUrl ?: "",
    )
}
