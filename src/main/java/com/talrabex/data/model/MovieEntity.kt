package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates id when it is 0; movie_id holds the separate string identifier.
 */
@Entity(tableName = "movies")
data class MovieEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val category_id: Int,
    val category_server_id: String,
    val movie_id: String,
    val movie_order: Int,
    val movie_name: String,
    val movie_icon: String?,
    val movie_url: String,
    val movie_image: String?,
    val genre: String?,
    val plot: String?,
    val cast: String?,
    val duration: String?,
    val bitrate: String?,
    val rate: Double?,
    val rating: Double?,
    val watched: Boolean = false,
    val continue_watch: Int?
)
