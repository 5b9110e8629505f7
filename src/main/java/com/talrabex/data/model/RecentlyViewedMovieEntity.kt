/*
 * Room row recording one movie view for a profile, keyed by a generated id.
 */
package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No unique constraint, so nothing in the schema stops the same movie appearing twice for one
 * profile.
 */
@Entity(tableName = "recently_viewed_movies")
data class RecentlyViewedMovieEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val profileName: String,
    val movieServerId: String,
    val movieName: String,
    val movieIcon: String?,
    val categoryServerId: String,
    val viewedAt: Long
)
