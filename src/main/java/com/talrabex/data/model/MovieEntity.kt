package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign a new localId on insert. rate and rating are stored in two
 * separate columns, ratings and imdbRating.
 */
@Entity(tableName = "movies")
data class MovieEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "localId") val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id: Int,
    val category_server_id: String,
    @ColumnInfo(name = "serverId") val movie_id: String,
    val movie_order: Int,
    @ColumnInfo(name = "name") val movie_name: String,
    val movie_icon: String?,
    val movie_url: String,
    @ColumnInfo(name = "poster") val movie_image: String?,
    val genre: String?,
    val plot: String?,
    @ColumnInfo(name = "castList") val cast: String?,
    val duration: String?,
    val bitrate: String?,
    @ColumnInfo(name = "ratings") val rate: Double?,
    @ColumnInfo(name = "imdbRating") val rating: Double?,
    val watched: Boolean = false,
    @ColumnInfo(name = "continueWatch") val continue_watch: Int?
)
