package com.talrabex.data.model

/**
 * Season and episode numbers are strings, so sorting them compares text: "10" comes before "2".
 */
data class EpisodeEntity(
    val id: Int = 0,
    val series_id: Int,
    val series_server_id: String,
    val season_number: String,
    val episode_number: String,
    val episode_name: String,
    val episode_icon: String?,
    val episode_image: String?,
    val episode_url: String,
    val duration: String? = null,
    val continue_watch: Int? = null
)
