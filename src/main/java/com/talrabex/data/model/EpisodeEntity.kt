/*
 * Describes one stored episode row for Room; several properties map to differently named columns,
 * so SQL must use localId, seriesLocalId, season, episodeNum and continueWatch.
 */
package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id left at 0 makes Room generate the key on insert.
 */
@Entity(tableName = "episodes")
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "localId") val id: Int = 0,
    @ColumnInfo(name = "seriesLocalId") val series_id: Int,
    val series_server_id: String,
    @ColumnInfo(name = "season") val season_number: String,
    @ColumnInfo(name = "episodeNum") val episode_number: String,
    val episode_name: String,
    val episode_icon: String?,
    val episode_image: String?,
    val episode_url: String,
    val duration: String? = null,
    @ColumnInfo(name = "continueWatch") val continue_watch: Int? = null
)
