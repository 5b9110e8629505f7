/*
 * Room row recording one channel view for a profile.
 */
package com.talrabex.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With id left at 0, Room generates the key on insert.
 */
@Entity(tableName = "recently_viewed")
data class RecentlyViewedEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val profileName: String,
    val channelServerId: String,
    val channelName: String,
    val channelIcon: String?,
    val categoryServerId: String,
    val viewedAt: Long
)
