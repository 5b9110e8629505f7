/*
 * Room row recording one series view for a profile.
 */
package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * viewedAt is the only ordering field, and Room generates id on insert when it is left at 0.
 */
@Entity(tableName = "recently_viewed_series")
data class RecentlyViewedSeriesEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val profileName: String,
    val seriesServerId: String,
    val seriesName: String,
    val seriesIcon: String?,
    val categoryServerId: String,
    val viewedAt: Long
)
