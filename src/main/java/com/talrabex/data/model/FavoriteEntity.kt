/*
 * Stores one favorited item as a row in the favorites table.
 */
package com.talrabex.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * addedAt defaults to current epoch milliseconds, yet is stored in the position column.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "type") val favoriteType: String,
    @ColumnInfo(name = "serverId") val itemServerId: String,
    val itemName: String,
    val itemIcon: String?,
    @ColumnInfo(name = "position") val addedAt: Long = System.currentTimeMillis()
)
