package com.talrabex.data.remote.dto

import com.google.gson.annotations.SerializedName

// Series episode
data class SeriesEpisodeDto(
    @SerializedName("season_num") val seasonNumber: String?,
    @SerializedName("episode_num") val episodeNumber: String?,
    @SerializedName("episode_name") val episodeName: String?,
    @SerializedName("stream_url") val streamUrl: String?,
    @SerializedName("stream_icon") val streamIcon: String?
)
